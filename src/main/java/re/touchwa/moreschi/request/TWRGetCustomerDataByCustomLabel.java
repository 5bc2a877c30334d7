/*
 * Looks up a customer by a custom label. A non-empty "Result" saves the record to "SHARED_DEFINES"
 * with "Address_" rewritten to "Address.", sets the session user and returns the user-exists
 * string. An empty or missing Result returns the message's error text and sets fail and errorCode,
 * and exceptions return false.
 */
package re.touchwa.moreschi.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.TWRLog;

/**
 * Get user data started with a custom label
 *
 */
public class TWRGetCustomerDataByCustomLabel {

    private Context mContext;
    /**
     * fail and errorCode are set but never reset, so reusing an instance keeps the earlier
     * failure.
     */
    public Boolean fail = false;
    public int errorCode = 0;


    public TWRGetCustomerDataByCustomLabel(Context c) {
        mContext = c;
    }


    public Object getContent(JsonObject response) {

        TWRLog.d(getClass().getSimpleName() + ".run(tag)");
        JsonObject rootData = response.get("root").getAsJsonObject();


        try {
            JsonObject message = rootData.get("message").getAsJsonObject();
            if (message != null) {
                // The record is parsed before Result is checked, so a message with no "record"
                // object throws and returns false, even on the error path.
                JSONObject record = new JSONObject(message.get("record").getAsJsonObject().toString());

                String result = "";
                if (message.get("Result") != null)
                    result = message.get("Result").getAsString();

                if (!result.equalsIgnoreCase("")) {
                    try {

                        String replaced = record.toString();
                        // replaceAll takes a regex, but "Address_" has no special characters, so
                        // each literal occurrence in keys and values is rewritten, for example
                        // "Address_City" becomes "Address.City".
                        replaced = replaced.replaceAll("Address_", "Address.");
                        SharedPreferences sharedPref = mContext.getSharedPreferences("SHARED_DEFINES", Context.MODE_PRIVATE);
                        SharedPreferences.Editor mEditor = sharedPref.edit();
                        mEditor.putString("record", replaced);
                        mEditor.commit();

                        User user = User.fromDigits(record);
                        SessionManager.setUser(user);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Returned even when saving the record or building the user threw above.
                    return mContext.getString(R.string.REGISTRATION_user_exist);
                } else {
                    String errorMessage = message.get("error").getAsString();
                    fail = true;
                    errorCode = message.get("errorCode") == null ? 0 : message.get("errorCode").getAsInt();
                    return errorMessage;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
