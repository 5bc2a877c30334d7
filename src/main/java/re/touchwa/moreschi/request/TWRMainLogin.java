/*
 * Reads a Gson login response shaped as root.login and decides whether the login succeeded. On
 * status 200 it also saves the returned authorization value and locale formats through Utils.
 * checkLogin returns true for status 100 or for a login object without Authorization, and true
 * after saving for status 200 with Authorization. It returns false for any other status or for any
 * missing or malformed field inside root.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import re.touchwa.moreschi.util.Utils;

public class TWRMainLogin {

    Context mContext = null;
    Utils utils = null;

    public TWRMainLogin(Context context) {
        this.mContext = context;
        this.utils = Utils.getInstance(mContext);
    }

    public Boolean checkLogin(JsonObject response) {
        // This line sits outside the try, so a response without "root" throws to the caller
        // instead of returning false.
        JsonObject root = response.get("root").getAsJsonObject();
        try {
            JsonObject loginDetails = root.get("login").getAsJsonObject();
            // statusCode 100 counts as a successful login without saving anything
            try {
                // A missing or non-numeric statusCode is swallowed here, and checking continues
                // with the Authorization field.
                int statusCode = loginDetails.get("statusCode").getAsInt();
                if(statusCode == 100) {
                    return true;
                }
            } catch (Exception e){ }
            JsonElement authorization = loginDetails.get("Authorization");
            if (authorization == null) {// no Authorization returned: nothing to save
                return true;
            }

            String auth = authorization.getAsString();
            String dateFormat = loginDetails.get("dateFormat").getAsString();
            String timeFormat = loginDetails.get("timeFormat").getAsString();
            String decimalSeparator = loginDetails.get("decimalSeparator").getAsString();
            String thousandSeparator = loginDetails.get("thousandSeparator").getAsString();
            String languageDescription = loginDetails.get("languageDescription").getAsString() ;
            // statusCode is read again, this time as a string. With Authorization present, only
            // "200" saves and succeeds, and 401, for example, returns false. Any absent format
            // field above also throws and gives false.
            String code =loginDetails.get("statusCode").getAsString();
            if (code.equals("200")) {
                utils.saveLoginSharedPreferences(auth, dateFormat, timeFormat, decimalSeparator, thousandSeparator, languageDescription);
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
