/*
 * Converts a content response into model lists chosen by a tag. "MainPage" yields MainPage items
 * built field by field, while "News", "CustomPages" and "Promotion" all yield News items. An
 * unrecognised tag returns true. Any exception, such as a missing root, envelope, status, message
 * or pages field, returns false.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONObject;

import re.touchwa.moreschi.model.MainPage;
import re.touchwa.moreschi.model.News;
import re.touchwa.moreschi.util.Utils;

/**
 * Get Content like: News, Promotions
 *
 */
public class TWRGetContent {

    Context mContext;
    Utils utils;

    public TWRGetContent(Context c) {
        mContext = c;
        utils = Utils.getInstance(mContext);
    }


    /**
     * tag must be non-null; switching on a null String throws NullPointerException, which the
     * catch turns into false.
     */
    public Object getContent(JsonObject response, String tag) {

        JsonObject rootData = response.get("root").getAsJsonObject();

        try {
            // The envelope status must exist even though the result depends only on the tag; a
            // missing status throws and returns false.
            JsonObject statusEnvelope = rootData.get("envelope").getAsJsonObject().get("status").getAsJsonObject();
            JsonObject message = rootData.get("message").getAsJsonObject();

            if (message != null) {
                JsonArray pages = message.get("pages").getAsJsonArray();

                // Map each content tag to a numeric type
                int inputType = -1;
                // An unmatched tag leaves inputType at -1, which matches no case below, so the
                // method falls through to return true.
                switch (tag) {
                    case "MainPage":
                        inputType = 0;
                        break;

                    case "News":
                        inputType = 1;
                        break;

                    case "CustomPages":
                        inputType = 2;
                        break;

                    case "Promotion":
                        inputType = 3;
                        break;
                }
                switch (inputType) {
                    case 0:
                        return getMainPages(pages);

                    case 1:
                    case 2:
                        return getNews(pages);

                    case 3:
                        return getNews(pages);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pages that News.fromJSON rejects are skipped without notice, so the list can be shorter than
     * pages.
     */
    private ArrayList<News> getNews(JsonArray pages) {
        ArrayList<News> newses = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            JsonObject jsonObject = pages.get(i).getAsJsonObject();
            try {
                News news = News.fromJSON(new JSONObject(jsonObject.toString()));
                newses.add(news);
            } catch (Exception e) {

            }
        }
        return newses;
    }

    /**
     * Each page needs "text", "title" and "attachments" keys. A JSON null text or title becomes an
     * empty string, but a missing key throws out to the catch in getContent.
     */
    private ArrayList<MainPage> getMainPages(JsonArray pages) {
        ArrayList<MainPage> mainPages = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            MainPage mainPage = new MainPage();
            JsonObject jsonObject = pages.get(i).getAsJsonObject();

            String imageUrl = "";
            String text = jsonObject.get("text").isJsonNull() ? "" : jsonObject.get("text").getAsString();
            String title = jsonObject.get("title").isJsonNull() ? "" : jsonObject.get("title").getAsString();
            JsonArray attachments = jsonObject.get("attachments").getAsJsonArray();
            if (attachments != null) {
                // The last attachment whose reference is "list" wins, and with none imageUrl stays
                // empty. For example, references ["list","cover","list"] take the third
                // attachment's URL.
                for (int x = 0; x < attachments.size(); x++) {
                    JsonObject attachmentsJsonObject = attachments.get(x).getAsJsonObject();
                    if (!attachmentsJsonObject.get("reference").isJsonNull()) {
                        if (!attachmentsJsonObject.get("reference").isJsonNull()
                                && attachmentsJsonObject.get("reference").getAsString().equals("list")) {
                            imageUrl = attachmentsJsonObject.get("attachmentUrl").getAsString();
                        }
                    }
                }
            }

            mainPage.setImageUrl(imageUrl);
            mainPage.setText(text);
            mainPage.setTitle(title);
            mainPages.add(mainPage);
        }
        return mainPages;
    }

}
