package re.touchwa.moreschi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The details of a store, read from the same GetStoreDetails message as its Store. Serializable
 * so it can travel as the "STORE_DETAIL" argument.
 * <p>
 * JSON keys: openingHours (HTML), content, province, telephone, emailAddress, website,
 * attachments (array of objects with attachmentUrl, one pager image each).
 */
public class StoreDetail implements Serializable {

    private String openingHours = "";
    private String content = "";
    private String province = "";
    private String telephone = "";
    private String emailAddress = "";
    private String website = "";
    private ArrayList<Attachment> attachments = new ArrayList<>();

    public StoreDetail() {
    }

    /**
     * Missing text becomes "" and a missing attachments array an empty list.
     */
    public static StoreDetail fromJSON(JSONObject storeDetailJSON) {
        StoreDetail storeDetail = new StoreDetail();
        storeDetail.openingHours = storeDetailJSON.optString("openingHours", "");
        storeDetail.content = storeDetailJSON.optString("content", "");
        storeDetail.province = storeDetailJSON.optString("province", "");
        storeDetail.telephone = storeDetailJSON.optString("telephone", "");
        storeDetail.emailAddress = storeDetailJSON.optString("emailAddress", "");
        storeDetail.website = storeDetailJSON.optString("website", "");
        JSONArray attachmentsJSON = storeDetailJSON.optJSONArray("attachments");
        if (attachmentsJSON != null) {
            for (int i = 0; i < attachmentsJSON.length(); i++) {
                JSONObject attachmentJSON = attachmentsJSON.optJSONObject(i);
                if (attachmentJSON != null) {
                    storeDetail.attachments.add(new Attachment(attachmentJSON.optString("attachmentUrl", "")));
                }
            }
        }
        return storeDetail;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public String getContent() {
        return content;
    }

    public String getProvince() {
        return province;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * An image of the store. Serializable so it can travel as the "ATTACHMENT" argument.
     */
    public static class Attachment implements Serializable {

        private String attachmentUrl;

        public Attachment(String attachmentUrl) {
            this.attachmentUrl = attachmentUrl;
        }

        public String getAttachmentUrl() {
            return attachmentUrl;
        }
    }
}
