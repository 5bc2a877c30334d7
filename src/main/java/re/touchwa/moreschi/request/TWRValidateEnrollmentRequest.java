/*
 * Reads an enrollment validation reply by reparsing the message object under root as org.json. Any
 * status other than fail, compared case-insensitively, returns true.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import re.touchwa.moreschi.util.TWRLog;

public class TWRValidateEnrollmentRequest {

    private Context mContext;
    public String errorDescription = "";

    public TWRValidateEnrollmentRequest(Context context) {
        mContext = context;
    }

    /**
     * On fail, each detail entry appends "ref: info" and a newline to errorDescription, and false
     * is returned; for example ref name with no info adds "name: ". The field is not cleared here,
     * so text from earlier calls stays. Parse failures also return false.
     */
    public Object getContent(JsonObject result) {
        TWRLog.d(getClass().getSimpleName() + ".run(tag)");

        JsonObject jsonToken = result.get("root").getAsJsonObject();
        try {
            JSONObject json = new JSONObject(jsonToken.get("message").getAsJsonObject().toString());

            if (json.optString("status").equalsIgnoreCase("fail")) {

                JSONArray errorsArray = json.getJSONArray("detail");
                for (int i = 0; i < errorsArray.length(); i++) {
                    JSONObject preError = errorsArray.getJSONObject(i);
                    String error = "%1$s: %2$s";
                    String finalError = String.format(error, preError.optString("ref", ""), preError.optString("info", ""));
                    errorDescription = errorDescription + finalError + "\n";
                }

            } else {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
