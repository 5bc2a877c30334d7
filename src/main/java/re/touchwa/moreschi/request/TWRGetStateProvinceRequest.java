/*
 * Turns a state/province reply into a list of StateProvince objects, one per object in the
 * message's records array. Each is created empty and then filled by fromJSON. Once records is
 * read, the list is returned without consulting statusCode. A missing message, envelope or records
 * member, or a non-object entry, throws and ends in false.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONObject;

import re.touchwa.moreschi.model.StateProvince;
import re.touchwa.moreschi.util.TWRLog;

public class TWRGetStateProvinceRequest {

	private Context mContext;

	public TWRGetStateProvinceRequest(Context context) {
		this.mContext = context;
	}

	public Object getContent(JsonObject response) {
		TWRLog.d(this.getClass().getSimpleName() + ".run(tag)");
		Object result = null;

		JsonObject root = response.get("root").getAsJsonObject();
		ArrayList<StateProvince> stateProvinces = new ArrayList<>();

		try {
			JsonObject message = root.get("message").getAsJsonObject();
			JsonObject envelope = root.get("envelope").getAsJsonObject();
			JsonObject envelopeStatus = envelope.get("status").getAsJsonObject();
			if (message != null){
				JsonArray records = message.get("records").getAsJsonArray();
				if (records != null) {
					for (int i = 0; i < records.size(); i++) {
						// fromJSON is called on the new instance and its return value is ignored,
						// so the object added is the one created here.
						StateProvince stateProvince = new StateProvince();
						JSONObject object = new JSONObject(records.get(i).getAsJsonObject().toString());
						stateProvince.fromJSON(object);
						stateProvinces.add(stateProvince);
					}
					result = stateProvinces;
				}
				else {
					if (envelopeStatus.get("statusCode").getAsString().equalsIgnoreCase("200")) {
						result = true;
					}
					else {
						result = false;
					}
				}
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
