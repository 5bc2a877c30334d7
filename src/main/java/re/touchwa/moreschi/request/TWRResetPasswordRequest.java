/*
 * Maps the reply to a password reset to true on a "success" Result, or otherwise to a message
 * string for the user. Callers therefore check whether the returned Object is a Boolean or a
 * String.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.moreschi.R;

public class TWRResetPasswordRequest {

    private Context mContext = null;

    public TWRResetPasswordRequest(Context context){
        this.mContext = context;
    }

    public Object getData(JSONObject response){
        try{
            JSONObject root = response.optJSONObject("root");
            JSONObject obj = root.optJSONObject("message");

            if(obj==null){
                return mContext.getString(R.string.DIALOG_ALERT_new_password_error);
            }else{

                String result = obj.optString("Result", "fail");
                if(result.equalsIgnoreCase("success")){
                    return true;
                }else{

                    // Prefers the server's error text and falls back to the localized reset-error
                    // string.
                    return obj.optString("error", mContext.getString(R.string.DIALOG_ALERT_new_password_error));

                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // Also covers a reply without root, which throws on the null value above.
            return mContext.getString(R.string.DIALOG_ALERT_new_password_error);
        }
    }


}
