/*
 * Builds a Store from every entry of the message's stores array, then checks the envelope
 * statusCode. On "200" the list is sorted by distance and returned; on any other code, or if
 * parsing throws, the result is false. Parsing comes before the status check, so a reply without
 * stores is false even with code "200".
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

import re.touchwa.moreschi.model.Store;
import re.touchwa.moreschi.util.Utils;

public class TWRGetProximityStoresRequest {

	Context mContext;
	Utils utils;

	public TWRGetProximityStoresRequest(Context context) {
		this.mContext = context;
		utils = Utils.getInstance(mContext);
	}

	public Object getContent(JsonObject response) {
		Object result;
		ArrayList<Store> storeList = new ArrayList<>();

		JsonObject root = response.get("root").getAsJsonObject();
		try {
			JsonObject envelope = root.get("envelope").getAsJsonObject();
			JsonObject envelopeStatus = envelope.get("status").getAsJsonObject();
			JsonObject message = root.get("message").getAsJsonObject();
			JsonArray stores = message.get("stores").getAsJsonArray();
			for (int i = 0; i < stores.size(); i++){
				JSONObject store = new JSONObject(stores.get(i).getAsJsonObject().toString());
				storeList.add(Store.fromJSON(store));
			}
			if (envelopeStatus.get("statusCode").getAsString().equalsIgnoreCase("200")) {
				if (storeList.size() > 0) {
					// Nearest store first
					Collections.sort(storeList, new Comparator<Store>() {
						@Override
						public int compare(Store storeTmp1, Store storeTmp2) {
							// A negative result puts the first store ahead, e.g. distances 3 and 7
							// give -4, so 3 comes first. Collections.sort is stable, so equal
							// distances keep the server's order.
							return storeTmp1.getDistance() - storeTmp2.getDistance();
						}
					});
				}
				result = storeList;
			}
			else {
				result = false;
			}
		}
		catch (Exception e){
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
