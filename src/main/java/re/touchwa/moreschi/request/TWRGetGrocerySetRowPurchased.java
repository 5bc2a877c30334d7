/*
 * Reads a row-purchased reply and returns the message object when Result is "success" in any case.
 * Otherwise it records the envelope's statusDescription, or the general error string, in
 * errorMessage and returns false.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.moreschi.R;

public class TWRGetGrocerySetRowPurchased {

	Context mContext;
	public String errorMessage;

	/**
	 * Package-private constructor, so only this package creates it.
	 */
	TWRGetGrocerySetRowPurchased(Context context){
		mContext = context;
	}

	public Object handleResponse(JSONObject data) {
		JSONObject root = data.optJSONObject("root");
		JSONObject message = root.optJSONObject("message");

		// A missing Result defaults to "fail", giving the error branch.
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
