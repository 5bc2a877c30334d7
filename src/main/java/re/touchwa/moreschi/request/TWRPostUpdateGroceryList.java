/*
 * Interprets the server's reply to updating a grocery list. root.message is returned when its
 * Result equals "success", ignoring case. Otherwise errorMessage is set from root.envelope.status
 * and false is returned.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.moreschi.R;

public class TWRPostUpdateGroceryList {

    Context mContext = null;

    public String errorMessage = null;

    public TWRPostUpdateGroceryList(Context context){
        this.mContext = context;
    }

    public Object handleResponse(JSONObject response){
        JSONObject root = response.optJSONObject("root");
        JSONObject obj = root.optJSONObject("message");

        String result = obj.optString("Result", "fail");

        if(result.equalsIgnoreCase("success")){
            return obj;
        }else{

            JSONObject envelope = root.optJSONObject("envelope");
            JSONObject status = envelope.optJSONObject("status");
            // errorMessage is set only on failure, and a later success on the same instance does
            // not clear it.
            this.errorMessage = status.optString("statusDescription", mContext.getString(R.string.general_error));

        }

        return false;
    }
}
