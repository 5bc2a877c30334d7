/*
 * Turns the reply to an activation-mail resend into a MessageEvent posted on the default EventBus.
 * The event carries a success text, the server's error text or a generic error, and the method
 * returns nothing.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.events.MessageEvent;

public class TWRResendActivationMail {

    private Context mContext = null;

    public TWRResendActivationMail(Context context){
        this.mContext = context;
    }

    public void getData(JSONObject response){
        try{
            JSONObject root = response.optJSONObject("root");
            JSONObject message = root.optJSONObject("message");

            // A reply without root.message posts the generic error.
            if(message==null){
                EventBus.getDefault().post(new MessageEvent(0, mContext.getString(R.string.general_error), ""));
            }else{
                String result = message.optString("Result", "fail");
                if(result.equalsIgnoreCase("success")){
                    EventBus.getDefault().post(new MessageEvent(0, mContext.getString(R.string.ACCESS_ERROR_show_all_ok), ""));
                }else{
                    // The server's "error" field is used as it is; when that field is absent,
                    // optString yields an empty string.
                    EventBus.getDefault().post(new MessageEvent(0, message.optString("error"), ""));
                }
            }
        }catch (Exception e){
            // A reply without root throws on the null root and is only printed, so no event is
            // posted.
            e.printStackTrace();
        }
    }
}
