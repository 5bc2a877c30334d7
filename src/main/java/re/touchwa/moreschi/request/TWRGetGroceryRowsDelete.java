/*
 * Reads a row-delete reply and returns Boolean true unless the message status is "fail". It
 * returns false in that case and records the message's own error text, or the general error
 * string.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.moreschi.R;

public class TWRGetGroceryRowsDelete {

    Context mContext;
    public String errorMessage;

    public TWRGetGroceryRowsDelete(Context context) {
        mContext = context;
    }

    public Object handleResponse(JSONObject data) {
        JSONObject root = data.optJSONObject("root");
        JSONObject message = root.optJSONObject("message");
        // Status defaults to "success", so only an explicit "fail" (any case) is an error; unlike
        // the other grocery handlers, the envelope is not read.
        String status = message.optString("status", "success");
        if (status.equalsIgnoreCase("fail")) {
            errorMessage = message.optString("error", mContext.getString(R.string.general_error));
            return false;
        } else {
            return true;
        }
    }
}
