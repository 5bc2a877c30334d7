/*
 * Parses a coupons response into Coupon objects and keeps only those whose barcode format is
 * CODE_128, EAN_13 or QR_CODE. The list is returned when the envelope status code is "200";
 * otherwise, or on any exception, the result is false.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import re.touchwa.moreschi.model.Coupon;
import re.touchwa.moreschi.util.TWRLog;

public class TWRGetCouponsRequest {


    /**
     * The accepted formats; a coupon with any other format, or with a null format, is dropped.
     */
    private BarcodeFormat[] supportedFormats = {BarcodeFormat.CODE_128, BarcodeFormat.EAN_13, BarcodeFormat.QR_CODE};
    Context mContext;

    public TWRGetCouponsRequest(Context c) {
        mContext = c;
    }




    public Object getContent(JsonObject response) {

        TWRLog.d(getClass().getSimpleName() + ".run(tag)");
        ArrayList<Coupon> couponArrayList = new ArrayList<Coupon>();

        JsonObject rootData = response.get("root").getAsJsonObject();
        try {
            JsonObject message = rootData.get("message").getAsJsonObject();
            JsonObject envelope = rootData.get("envelope").getAsJsonObject();
            JsonObject statusEnvelope = envelope.get("status").getAsJsonObject();


            if (message != null) {
                JsonArray coupons = message.get("coupons").getAsJsonArray();
                for (int i = 0; i < coupons.size(); i++) {
                    // Each Gson element is serialized and parsed again as an org.json object,
                    // because Coupon.fromJSON takes that type.
                    JSONObject jsonObject = new JSONObject(coupons.get(i).getAsJsonObject().toString());

                    Coupon coupon = Coupon.fromJSON(jsonObject);

                    // Filtering happens before the status check, so even a "200" response can
                    // return an empty list.
                    if (!Arrays.asList(supportedFormats).contains(coupon.getBarcodeFormat()))
                        coupon = null;
                    if (coupon != null)
                        couponArrayList.add(coupon);
                }
            }
            if (statusEnvelope.get("statusCode").getAsString().equals("200")) {
                return couponArrayList;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
