/*
 * Turns a barcode scan reply into a small JSON object with page, error and status, or into a
 * localized error string when the reply has no message.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.moreschi.R;

public class TWRBarcodeScanRequest {

    private Context mContext;


    public TWRBarcodeScanRequest(Context ctx) {
        mContext = ctx;
    }


    /**
     * Copies "Page" into the lower-case key "page", plus "error" and "status", each "" when
     * missing. A missing root makes the next call throw and returns the error string, so callers
     * must check the returned type.
     */
    public Object getData(JSONObject response) {

        try {
            JSONObject rootJSON = response.optJSONObject("root");
            JSONObject messageJSON = rootJSON.optJSONObject("message");
            if (messageJSON != null) {
                String page = messageJSON.optString("Page");
                JSONObject mReturnedJSONObject = new JSONObject();
                mReturnedJSONObject.put("page", page);
                mReturnedJSONObject.put("error", messageJSON.optString("error"));
                mReturnedJSONObject.put("status", messageJSON.optString("status"));
                return mReturnedJSONObject;
            }
            return mContext.getString(R.string.barcodescan_error);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mContext.getString(R.string.barcodescan_error);
    }


}
