/*
 * Parses a gift card transaction reply into a list of Transaction objects when the envelope
 * statusCode is "200". Any other status, and any exception, gives false.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONObject;

import re.touchwa.moreschi.model.Transaction;
import re.touchwa.moreschi.util.TWRLog;

public class TWRGetGiftCardTransactions {

	private Context mContext;

	public TWRGetGiftCardTransactions(Context context) {
		this.mContext = context;
	}

	public Object getContent(JsonObject response) {
		TWRLog.d(this.getClass().getSimpleName() + ".run(tag)");
		Object result = false;

		ArrayList<Transaction> transactionList = new ArrayList<>();
		JsonObject root = response.get("root").getAsJsonObject();
		try {
			JsonObject message = root.get("message").getAsJsonObject();
			JsonObject envelope = root.get("envelope").getAsJsonObject();
			JsonObject envelopeStatus = envelope.get("status").getAsJsonObject();
			String statusCode = envelopeStatus.get("statusCode").getAsString();
			if (statusCode.equalsIgnoreCase("200")) {
				// A missing transactions member makes this line throw, and the catch turns that
				// into false; an empty array gives an empty list.
				JsonArray transactions = message.get("transactions").getAsJsonArray();
				for (int i = 0; i < transactions.size(); i++) {
					// The Transaction constructor takes org.json, so each Gson entry is converted
					// through its string form.
					JSONObject transactionObject = new JSONObject(transactions.get(i).getAsJsonObject().toString());
					Transaction transaction = new Transaction(transactionObject);
					transactionList.add(transaction);
				}
				result = transactionList;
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
