/*
 * Interprets a card-lock reply. When a message is present, it returns true only if Result equals
 * "success" in any case; a missing Result counts as "fail".
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import org.json.JSONObject;

import re.touchwa.moreschi.util.TWRLog;

public class TWRLockCardRequest {
	Context mContext;

	public TWRLockCardRequest(Context context) {
		this.mContext = context;
	}

	public Object performLock(JSONObject data) {

		// Logs the whole raw response before it is parsed.
		TWRLog.d("Response: " + data.toString());
		JSONObject root = data.optJSONObject("root");
		if (root != null) {
			JSONObject message = root.optJSONObject("message");
			if (message != null) {
				String res = message.optString("Result", "fail");
				if (res.equalsIgnoreCase("success")) {
					return true;
				} else {
					return false;
				}
			}
		}
		return true;

	}

}
