/*
 * Checks whether a customer already exists. A non-empty "result" saves the record to
 * "SHARED_DEFINES" with "Address_" rewritten to "Address.", sets the session user and shows a
 * user-exists toast; otherwise an empty JSON object is stored as the record. Both branches return
 * true, and only a missing message or record or another parse exception returns false.
 */
package re.touchwa.moreschi.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.TWRLog;

/**
 * Check if an user is already registered with that fabric.
 *
 */
public class TWRGetCustomerDataByFabricRequest {

    private Context mContext;


    public TWRGetCustomerDataByFabricRequest(Context c) {
        mContext = c;
    }


    public Object getContent(JsonObject response) {

        TWRLog.d(getClass().getSimpleName() + ".run(tag)");
        JsonObject rootData = response.get("root").getAsJsonObject();


        try {
            JsonObject message = rootData.get("message").getAsJsonObject();
            if (message != null) {
                // The record is parsed before result is checked, so a response with no "record"
                // object returns false instead of storing "{}".
                JSONObject record = new JSONObject(message.get("record").getAsJsonObject().toString());
                String result = "";
                // Reads lowercase "result", whereas the custom-label lookup reads "Result".
                if (message.get("result") != null)
                    result = message.get("result").getAsString();
                if (!result.equalsIgnoreCase("")) {
                    try {
                        mContext.getSharedPreferences("SHARED_DEFINES", Context.MODE_PRIVATE).edit()
                                .putString("record", record.toString().replaceAll("Address_", "Address.")).commit();
                        User user = User.fromDigits(record);
                        SessionManager.setUser(user);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Posting to the main looper lets the toast show even when getContent runs on
                    // a worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.REGISTRATION_user_exist), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Nobody has this number: the registration starts with an empty record.
                    mContext.getSharedPreferences("SHARED_DEFINES", Context.MODE_PRIVATE).edit().putString("record", "{}").commit();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
