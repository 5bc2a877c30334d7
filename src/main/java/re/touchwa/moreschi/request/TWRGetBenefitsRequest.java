/*
 * Turns a benefits response into a list of Benefit objects. A "fail" status in the message returns
 * the message's error text, which is also kept in errorMessage. A "200" envelope status returns
 * the list, and anything else, including any parse exception, returns false, so callers must check
 * the type of the returned object.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONObject;

import re.touchwa.moreschi.model.Benefit;
import re.touchwa.moreschi.util.TWRLog;

public class TWRGetBenefitsRequest {

    Context mContext;
    /**
     * Assigned only when the message status is "fail"; otherwise it keeps its previous value.
     */
    public String errorMessage;

    public TWRGetBenefitsRequest(Context c) {
        mContext = c;
    }


    public Object getContent(JsonObject response) {
        ArrayList<Benefit> benefitList = new ArrayList<Benefit>();
        TWRLog.d(getClass().getSimpleName() + ".run(tag)");
        JsonObject rootData = response.get("root").getAsJsonObject();

        try {
            JsonObject message = rootData.get("message").getAsJsonObject();
            JsonObject envelope = rootData.get("envelope").getAsJsonObject();
            JsonObject statusEnvelope = envelope.get("status").getAsJsonObject();

            if (message != null) {
                // A missing status field counts as success, so only an explicit "fail" (in any
                // letter case) ends parsing early.
                String status = "success";
                if (message.get("status") != null)
                    status = message.get("status").getAsString();
                if (status != null && status.equalsIgnoreCase("fail")) {
                    errorMessage = message.get("error").getAsString();
                    return errorMessage;
                }
                JsonArray benefits = message.get("benefits").getAsJsonArray();
                for (int i = 0; i < benefits.size(); i++) {
                    Benefit benefit = Benefit.fromJSON(new JSONObject(benefits.get(i).getAsJsonObject().toString()));
                    benefitList.add(benefit);
                }
            }
            if (statusEnvelope.get("statusCode").getAsString().equals("200")) {
                return benefitList;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
