/*
 * Reads a grocery-rows reply and returns the message object when Result is "success" in any case.
 * Otherwise it records the envelope's statusDescription, or the general error string, in
 * errorMessage and returns false.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.moreschi.R;

public class TWRGetGroceryRows {

	Context mContext;
	public String errorMessage;

	/**
	 * Package-private constructor, usable only from this package.
	 */
	TWRGetGroceryRows(Context c){
		mContext = c;
	}

	public Object handleResponse(JSONObject data) {
		JSONObject root = data.optJSONObject("root");
		JSONObject message = root.optJSONObject("message");

		// Missing Result falls back to "fail", so the reply is handled as an error.
		String res = message.optString("Result", "fail");
		if (res.equalsIgnoreCase("success")) {
			return message;
		} else {
			JSONObject envelope = root.optJSONObject("envelope");
			JSONObject status = envelope.optJSONObject("status");
			errorMessage = status.optString("statusDescription", mContext.getString(R.string.general_error));
			return false;
		}
	}
}
