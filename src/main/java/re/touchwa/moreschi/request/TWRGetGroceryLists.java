/*
 * Reads a grocery-lists reply and returns the message when it carries a listCount of zero or more.
 * Otherwise it stores the envelope's statusDescription, or the general error string, in
 * errorMessage and returns false.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.moreschi.R;

public class TWRGetGroceryLists {

	Context mContext;
	public String errorMessage;

	/**
	 * Package-private, so only classes in this package can create it.
	 */
	TWRGetGroceryLists(Context c){
		this.mContext = c;
	}

	public Object handleResponse(JSONObject data) {
		JSONObject root = data.optJSONObject("root");
		JSONObject message = root.optJSONObject("message");

		// An absent listCount yields -1 and therefore failure; a count of 0 still succeeds.
		int listCount = message.optInt("listCount", -1);
		if (listCount > -1) {
			return message;
		} else {
			JSONObject envelope = root.optJSONObject("envelope");
			JSONObject status = envelope.optJSONObject("status");
			errorMessage = status.optString("statusDescription", mContext.getString(R.string.general_error));
			return false;
		}
	}
}
