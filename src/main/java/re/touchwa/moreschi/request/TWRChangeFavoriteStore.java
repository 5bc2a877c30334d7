/*
 * Interprets the reply to changing the favorite store, returning Boolean true on success or the
 * localized error string otherwise.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.moreschi.R;

public class TWRChangeFavoriteStore {

    Context mContext;

    public TWRChangeFavoriteStore(Context context) {
        mContext = context;
    }
    /**
     * "success" must match case exactly here, and a missing Result counts as "fail". Any
     * exception, including a missing root, returns the same error string, so callers tell outcomes
     * apart by type.
     */
    public Object getData(JSONObject responseData) {
        try {
            JSONObject rootJSON = responseData.optJSONObject("root");
            JSONObject messageJSON = rootJSON.optJSONObject("message");
            if (messageJSON != null) {
                String result = messageJSON.optString("Result", "fail");
                if (result.equals("success")) {
                    return true;
                } else {
                    return mContext.getString(R.string.STORES_change_favorite_error);
                }
            }
            return mContext.getString(R.string.STORES_change_favorite_error);

        } catch (Exception e) {
            e.printStackTrace();
            return mContext.getString(R.string.STORES_change_favorite_error);
        }
    }
}
