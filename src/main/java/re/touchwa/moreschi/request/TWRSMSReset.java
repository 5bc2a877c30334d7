/*
 * Maps the reply to an SMS reset request to a string for the user. A "success" Result gives the
 * SMS-request text. Every other case, including a missing message object or a failure while
 * reading, gives the general error content.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.moreschi.R;

public class TWRSMSReset {

    private Context mContext = null;

    public TWRSMSReset(Context context){
        this.mContext = context;
    }

    public Object getData(JSONObject response){

        try{

            JSONObject root = response.optJSONObject("root");
            JSONObject obj = root.optJSONObject("message");

            if(obj!=null){
                String result = obj.optString("Result", "fail");
                if(result.equalsIgnoreCase("success")){
                    return mContext.getString(R.string.recovery_sms_request);
                }else{
                    return mContext.getString(R.string.errorMainContent);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached when root.message is missing or reading the reply threw.
        return mContext.getString(R.string.errorMainContent);
    }
}
