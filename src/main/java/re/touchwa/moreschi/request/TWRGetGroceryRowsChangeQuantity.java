/*
 * Reads the reply to a row-quantity change and returns the message object when Result is "success"
 * in any case. Otherwise it stores the envelope's statusDescription, or the general error string,
 * in errorMessage and returns false.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.moreschi.R;

public class TWRGetGroceryRowsChangeQuantity {

    Context mContext;
    /**
     * Written only on the failure path, so a later success leaves the earlier text in place.
     */
    public String errorMessage;

    public TWRGetGroceryRowsChangeQuantity(Context context) {
        mContext = context;
    }

    public Object handleResponse(JSONObject data) {
        JSONObject root = data.optJSONObject("root");
        JSONObject message = root.optJSONObject("message");

        // Result defaults to "fail" when absent, so a reply without it is an error.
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
