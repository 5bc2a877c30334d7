/*
 * Builds a list of Purchase objects from the message's statements array, using org.json. When the
 * message is absent, or on any exception, it returns the localized errorMainContent string
 * instead, so callers tell success from failure by the result type.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.model.Purchase;
import re.touchwa.moreschi.util.TWRLog;

public class TWRGetProductStatement {
	private Context mContext;

	public TWRGetProductStatement(Context context) {
		mContext = context;
	}

	public Object getData(JSONObject response){
		ArrayList<Purchase> purchases = new ArrayList<>();
		TWRLog.d(this.getClass().getSimpleName() + ".run(tag)");
		try {
			JSONObject root = response.optJSONObject("root");
			JSONObject message = root.optJSONObject("message");
			if (message != null){
				// A missing statements array is null here, so length() throws and the catch
				// returns the error string; an empty array gives an empty list.
				JSONArray statements = message.optJSONArray("statements");
				for (int i = 0; i < statements.length(); i++){
					// optJSONObject gives null for an entry that is not an object, and that null
					// is passed on to Purchase.
					JSONObject statement = statements.optJSONObject(i);
					Purchase purchase = new Purchase(statement);
					purchases.add(purchase);
				}
				return purchases;
			}
			else {
				return mContext.getString(R.string.errorMainContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return mContext.getString(R.string.errorMainContent);
		}
	}
}
