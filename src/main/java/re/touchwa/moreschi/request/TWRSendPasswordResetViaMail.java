/*
 * Maps the reply to a mail password reset. A "success" Result gives the localized confirmation
 * string, any other Result returns the raw message object, and a failure while reading gives the
 * general error string.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.moreschi.R;

public class TWRSendPasswordResetViaMail {

    private Context mContext = null;


    public TWRSendPasswordResetViaMail(Context context){
        this.mContext = context;
    }

    public Object getData(JSONObject response){
        try{

            JSONObject root = response.optJSONObject("root");
            JSONObject obj = root.optJSONObject("message");

            // A missing message object throws here, and the catch then returns the general error.
            String result = obj.optString("Result", "fail");
            if(result.equalsIgnoreCase("success")){
                return mContext.getString(R.string.recovery_email_request);
            }else{

                return obj;

            }
        }catch (Exception e){
            e.printStackTrace();
            return mContext.getString(R.string.general_error);
        }
    }
}
