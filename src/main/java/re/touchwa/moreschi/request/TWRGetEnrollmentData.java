/*
 * Stores the "message" object of an enrollment response in the "SHARED_DEFINES" preferences under
 * "enrollmentData", with "Address_" rewritten to "Address.", and returns that object. If anything
 * fails, it returns the localized error-getting-data string instead.
 */
package re.touchwa.moreschi.request;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.util.TWRLog;

public class TWRGetEnrollmentData {


    Context mContext;

    public TWRGetEnrollmentData(Context c) {
        mContext = c;
    }

    public Object getData(JSONObject response, User user) {
        TWRLog.d(getClass().getSimpleName() + ".run(tag)");

        try {

            JSONObject rootData = response.optJSONObject("root");
            JSONObject messageJson = rootData.optJSONObject("message");
            String replaced = messageJson.toString();
            // Only the stored string is rewritten; the returned messageJson keeps its "Address_"
            // keys.
            replaced = replaced.replaceAll("Address_", "Address.");

            if (messageJson != null) {
                SharedPreferences sharedPref = mContext.getSharedPreferences("SHARED_DEFINES", Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = sharedPref.edit();
                mEditor.putString("enrollmentData", replaced);
                // commit writes synchronously, and its boolean result is not checked.
                mEditor.commit();


                return messageJson;
            } else {
                return mContext.getString(R.string.USER_error_getting_data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mContext.getString(R.string.USER_error_getting_data);

    }
}
