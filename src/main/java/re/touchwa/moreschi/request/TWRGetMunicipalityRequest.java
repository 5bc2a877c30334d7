/*
 * Turns a municipality reply into a list of Municipality objects, one per entry of the message's
 * records array. Once records is read, the list is returned without looking at the envelope
 * statusCode. A missing message, envelope or records member throws inside the try, and the result
 * is false.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import re.touchwa.moreschi.model.Municipality;
import re.touchwa.moreschi.util.TWRLog;

public class TWRGetMunicipalityRequest {

	private Context mContext;

	public TWRGetMunicipalityRequest(Context context) {
		mContext = context;
	}

	public Object getContent(JsonObject response) {
		TWRLog.d(this.getClass().getSimpleName() + ".run(tag)");
		Object result = null;

		JsonObject root = response.get("root").getAsJsonObject();
		ArrayList<Municipality> municipalities = new ArrayList<>();

		try {
			JsonObject message = root.get("message").getAsJsonObject();
			JsonObject envelope = root.get("envelope").getAsJsonObject();
			JsonObject envelopeStatus = envelope.get("status").getAsJsonObject();
			if (message != null){
				JsonArray records = message.get("records").getAsJsonArray();
				if (records != null) {
					for (int i = 0; i < records.size(); i++) {
						// Each record is read as a plain string, not an object, and passed to the
						// Municipality constructor; a non-string entry throws and the result
						// becomes false.
						Municipality municipality = new Municipality(records.get(i).getAsString());
						municipalities.add(municipality);
					}
					result = municipalities;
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
