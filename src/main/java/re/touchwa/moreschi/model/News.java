package re.touchwa.moreschi.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A content page: a news item, a promotion or a custom page. Serializable so it can travel as the
 * "NEWS" or "PROMOTION" argument.
 * <p>
 * JSON keys (a page of GetContents' "pages" array, or the message of Getpage), the same shape
 * TWRGetContent reads for a MainPage: title, text (HTML), attachments (array of objects with
 * reference and attachmentUrl). The attachment with reference "list" gives the list image, the
 * one with reference "detail" the detail image.
 */
public class News implements Serializable {

    private String title = "";
    private String text = "";
    private String listImageUrl = "";
    private String detailImageUrl = "";

    /**
     * Missing or JSON null title and text become "". Without an attachment of a reference its
     * image stays ""; with several, the last one wins.
     */
    public static News fromJSON(JSONObject newsJSON) {
        News news = new News();
        news.title = newsJSON.isNull("title") ? "" : newsJSON.optString("title");
        news.text = newsJSON.isNull("text") ? "" : newsJSON.optString("text");
        JSONArray attachments = newsJSON.optJSONArray("attachments");
        if (attachments != null) {
            for (int i = 0; i < attachments.length(); i++) {
                JSONObject attachment = attachments.optJSONObject(i);
                if (attachment == null) continue;
                String reference = attachment.optString("reference", "");
                if (reference.equals("list")) {
                    news.listImageUrl = attachment.optString("attachmentUrl", "");
                } else if (reference.equals("detail")) {
                    news.detailImageUrl = attachment.optString("attachmentUrl", "");
                }
            }
        }
        return news;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getListImageUrl() {
        return listImageUrl;
    }

    public String getDetailImageUrl() {
        return detailImageUrl;
    }
}
