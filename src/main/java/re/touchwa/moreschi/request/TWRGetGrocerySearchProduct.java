/*
 * Reads a product-search reply and returns the message when it holds an items array. Otherwise it
 * stores the envelope's statusDescription, or the general error string, in errorMessage and
 * returns false.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import re.touchwa.moreschi.R;

public class TWRGetGrocerySearchProduct {

    Context mContext;
    public String errorMessage;

    public TWRGetGrocerySearchProduct(Context context) {
        mContext = context;
    }

    public Object handleResponse(JSONObject data) {
        JSONObject root = data.optJSONObject("root");
        JSONObject message = root.optJSONObject("message");

        // Null when items is missing or is not an array; an empty array still counts as a
        // successful search with no hits.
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
