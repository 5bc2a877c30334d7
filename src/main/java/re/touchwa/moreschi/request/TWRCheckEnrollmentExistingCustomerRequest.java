/*
 * Reads the reply of an enrollment check and reduces it to a Boolean.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonObject;

import re.touchwa.moreschi.util.TWRLog;

public class TWRCheckEnrollmentExistingCustomerRequest {

    private Context mContext;


    public TWRCheckEnrollmentExistingCustomerRequest(Context ctx) {
        mContext = ctx;
    }


    /**
     * Returns true only when the result reads "success" in any case. A missing root throws to the
     * caller, and other parse errors return false.
     */
    public Object getContent(JsonObject json) {

        TWRLog.d(getClass().getSimpleName() + ".run(tag)");
        JsonObject root = json.get("root").getAsJsonObject();
        try {
            JsonObject message = root.get("message").getAsJsonObject();
            if (message != null) {
                String result = message.get("Result").getAsString();

                // An empty Result falls back to the status field, so either key can carry the
                // outcome; a missing Result key throws and gives false.
                if (result.equalsIgnoreCase("")) {
                    result = message.get("status").getAsString();
                }
                return result.equalsIgnoreCase("success");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}
