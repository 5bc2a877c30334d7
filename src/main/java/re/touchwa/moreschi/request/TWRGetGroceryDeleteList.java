/*
 * Reads a delete-list reply and returns the message object when its Result is "success" in any
 * case. Otherwise it stores the envelope's statusDescription, or the general error string, in
 * errorMessage and returns false.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.moreschi.R;

public class TWRGetGroceryDeleteList {

    Context mContext;
    /**
     * Only written on failure; after a success it keeps whatever it held before.
     */
    public String errorMessage;

    public TWRGetGroceryDeleteList(Context context) {
        mContext = context;
    }

    public Object handleResponse(JSONObject data) {
        JSONObject root = data.optJSONObject("root");
        JSONObject message = root.optJSONObject("message");

        // With no Result present the default "fail" applies, so the reply counts as an error.
        String res = message.optString("Result", "fail");
        if (res.equalsIgnoreCase("success")) {
            return message;
        } else {
            JSONObject envelope = root.optJSONObject("envelope");
            JSONObject status = envelope.optJSONObject("status");
            errorMessage = status.optString("statusDescription", mContext.getString(R.string.general_error));
            return false;
        }
    }
}
