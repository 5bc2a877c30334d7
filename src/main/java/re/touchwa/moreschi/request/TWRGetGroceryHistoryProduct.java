/*
 * Reads a product-history reply and treats it as a success whenever the message has an items
 * array, returning the message itself. Otherwise it records the envelope's statusDescription, or
 * the general error string, and returns false.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import re.touchwa.moreschi.R;

public class TWRGetGroceryHistoryProduct {

    Context mContext;
    public String errorMessage;

    public TWRGetGroceryHistoryProduct(Context mContext) {
        this.mContext = mContext;
    }

    public Object handleResponse(JSONObject data) {
        JSONObject root = data.optJSONObject("root");
        JSONObject message = root.optJSONObject("message");

        // optJSONArray gives null both when items is absent and when it is not an array. An empty
        // array still counts as success.
        JSONArray jsonArray = message.optJSONArray("items");

        if (jsonArray != null) {
            return message;
        } else {
            JSONObject envelope = root.optJSONObject("envelope");
            JSONObject status = envelope.optJSONObject("status");
            errorMessage = status.optString("statusDescription", mContext.getString(R.string.general_error));
            return false;
        }
    }
}
