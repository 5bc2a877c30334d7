/*
 * Parses a gift card reply into a list of GiftCard objects when the envelope statusCode is "200".
 * The result can be that list, the server's error String, or false for any other status or any
 * exception. Callers therefore have to check its type.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONObject;

import re.touchwa.moreschi.model.GiftCard;
import re.touchwa.moreschi.util.TWRLog;

public class TWRGetGiftCard {

	private Context mContext;

	public TWRGetGiftCard(Context context) {
		mContext = context;
	}

	public Object getContent(JsonObject response) {
		TWRLog.d(this.getClass().getSimpleName() + ".run(tag)");
		Object result = null;
		ArrayList<GiftCard> cardList = new ArrayList<>();
		JsonObject root = response.get("root").getAsJsonObject();
		try {
			JsonObject message = root.get("message").getAsJsonObject();
			JsonObject envelope = root.get("envelope").getAsJsonObject();
			JsonObject envelopeStatus = envelope.get("status").getAsJsonObject();
			String statusCode = envelopeStatus.get("statusCode").getAsString();
			if (statusCode.equalsIgnoreCase("200")) {
				// A "200" reply with no giftcards member returns the message's error text as a
				// String, not a list.
				if (message.get("giftcards") == null) {
					return message.get("error").getAsString();
				}
				JsonArray giftcards = message.get("giftcards").getAsJsonArray();
				for (int i = 0; i < giftcards.size(); i++) {
					// Each Gson entry goes through its string form into an org.json object,
					// because GiftCard is built from org.json.
					JSONObject giftCardObject = new JSONObject(giftcards.get(i).getAsJsonObject().toString());
					GiftCard giftCard = new GiftCard(giftCardObject);
					cardList.add(giftCard);
				}
				result = cardList;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
