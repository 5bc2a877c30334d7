package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.model.Store;
import re.touchwa.moreschi.model.StoreDetail;
import re.touchwa.moreschi.util.Utils;

/**
 * Parses a store-detail reply when the envelope statusCode is "200". Both a Store and a
 * StoreDetail are built from the same message object and returned together in a JSONObject under
 * the keys "STORE" and "STORE_DETAIL". An absent message, a non-200 code, or a JSONException gives
 * false.
 */
public class TWRGetStoreDetailsRequest {

    Context mContext;
    Utils utils;

    public TWRGetStoreDetailsRequest(Context context) {
        this.mContext = context;
        utils = Utils.getInstance(mContext);
    }

    public Object getContent(JsonObject response) {
        Object result = null;
        StoreDetail storeDetail = new StoreDetail();
        Store store = new Store();

        JsonObject root = response.get("root").getAsJsonObject();
        try {
            JsonObject envelope = root.get("envelope").getAsJsonObject();
            JsonObject envelopeStatus = envelope.get("status").getAsJsonObject();
            // An absent message returns false before the status code is looked at.
            if (root.get("message") == null){
                return false;
            }
            JsonObject message = root.get("message").getAsJsonObject();

            if (envelopeStatus.get("statusCode").getAsString().equalsIgnoreCase("200")) {
                JSONObject jsonObject = new JSONObject();
                if (message != null){
                    JSONObject jsonObj = new JSONObject(message.toString());
                    storeDetail = StoreDetail.fromJSON(jsonObj);
                    store = Store.fromJSON(jsonObj);
                }

                // put stores the Java objects themselves as values, so readers must get() each key
                // and cast it back to Store or StoreDetail.
                jsonObject.put("STORE",store);
                jsonObject.put("STORE_DETAIL", storeDetail);
                return jsonObject;
            }
            else {
                result = false;
            }
        }
        catch (JSONException e){
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
