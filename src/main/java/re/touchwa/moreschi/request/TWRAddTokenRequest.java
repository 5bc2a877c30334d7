/*
 * Interprets the reply to adding a token, returning Boolean true on success or a message string to
 * show otherwise.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.moreschi.R;

public class TWRAddTokenRequest {

    private Context mContext;


    public TWRAddTokenRequest(Context ctx) {
        mContext = ctx;
    }


    /**
     * Checks root.message.Result for "success", ignoring case; otherwise returns the reply's
     * "error" text, or the localized fallback when that is absent. A missing root makes the next
     * call throw, and the catch returns the same fallback.
     */
    public Object getData(JSONObject response) {

        try {
            JSONObject rootJSON = response.optJSONObject("root");
            JSONObject messageJSON = rootJSON.optJSONObject("message");
            if (messageJSON != null) {
                String result = messageJSON.optString("Result", "fail");
                if (result.equalsIgnoreCase("success")) return true;
                return messageJSON.optString("error", mContext.getString(R.string.FRIENDS_error_add_token));
            }
            return mContext.getString(R.string.FRIENDS_error_add_token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mContext.getString(R.string.FRIENDS_error_add_token);
    }


}
