/*
 * Turns a friends-list reply into a list of Friend objects, using a Realm instance opened in the
 * constructor and closed at the end of getContent. When the reply's message reports status "fail",
 * getContent saves the error text in errorDescription. It also rewrites the first stored User's
 * tokens without any of type Facebook, inside a Realm transaction. The collected list is returned
 * only when the envelope statusCode is "200"; otherwise, or on any exception, the result is false.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import re.touchwa.moreschi.model.AuthenticationToken;
import re.touchwa.moreschi.model.Friend;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.util.TWRLog;
import re.touchwa.moreschi.util.Utils;

public class TWRGetFriends {

	Context mContext;
	Utils utils;
	Realm realm;
	/**
	 * Holds the server's error text after a "fail" message, or "" when the error field is absent;
	 * it stays empty on success.
	 */
	public String errorDescription;

	public TWRGetFriends(Context context) {
		this.errorDescription = "";
		this.mContext = context;
		utils = Utils.getInstance(mContext);
		if (realm == null) {
			realm = Realm.getDefaultInstance();
		}
	}

	public Object getContent(JsonObject response) {
		Object result;
		TWRLog.d(this.getClass().getSimpleName() + ".run(tag)");
		ArrayList<Friend> friends = new ArrayList<Friend>();
		JsonObject root = response.get("root").getAsJsonObject();
		try {
			JsonObject message = root.get("message").getAsJsonObject();
			JsonObject envelope = root.get("envelope").getAsJsonObject();
			JsonObject envelopeStatus = envelope.get("status").getAsJsonObject();
			if (message != null) {
				JSONObject messageJSON = new JSONObject(message.toString());
				// Status defaults to "OK" when absent, so only an explicit "fail" (any case) takes
				// the error path.
				if (messageJSON.optString("status", "OK").equalsIgnoreCase("fail")) {
					this.errorDescription = messageJSON.optString("error", "");
					// Drop the Facebook tokens from the stored user
					User user = realm.where(User.class).findFirst();
					// The managed user may only be changed inside a transaction, so it is opened
					// before the token list is read and rebuilt.
					realm.beginTransaction();
					List<AuthenticationToken> userAuthToken = user.getAuthenticationTokens();
					RealmList<AuthenticationToken> newList = new RealmList<AuthenticationToken>();
					for (int i=0; i<userAuthToken.size(); i++) {
						// Tokens are copied into a new list rather than removed in place, so the
						// loop index stays valid; the type match ignores case.
						if (!userAuthToken.get(i).getTokenType().equalsIgnoreCase("Facebook")) {
							newList.add(userAuthToken.get(i));
						}
					}
					user.setAuthenticationTokens(newList);
					realm.commitTransaction();
				}
				else {
					JsonArray friendList = message.get("friends").getAsJsonArray();
					for (int i = 0; i < friendList.size(); i++){
						JSONObject jsonObject = new JSONObject(friendList.get(i).getAsJsonObject().toString());
						Friend friend = new Friend(jsonObject);
						friends.add(friend);
					}
				}
			}
			// Status is checked after parsing, so a "fail" message with statusCode "200" returns
			// an empty list and leaves errorDescription set.
			if (envelopeStatus.get("statusCode").getAsString().equals("200")){
				result = friends;
			}
			else {
				result = false;
			}
		}
		catch (Exception e){
			// Any failure, such as a missing member, a JSON parse error or a Realm error, gives
			// false.
			result = false;
			e.printStackTrace();
		}
		realm.close();
		return result;
	}
}
