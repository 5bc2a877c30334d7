/*
 * Reads the reply to binding a coupon, shows the outcome through the main activity, and reports
 * whether a message could be read.
 */
package re.touchwa.moreschi.request;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.util.TWRLog;
import re.touchwa.moreschi.util.Utils;

public class TWRBindCouponRequest {

    Context mContext;
    Utils utils;

    public TWRBindCouponRequest(Context context) {
        mContext = context;
        utils = Utils.getInstance(mContext);
    }


    /**
     * The activity must be a TWRMainActivity, because the posted runnable casts to it. Returns
     * true once the message is posted, whatever the reply's status, and false when parsing throws.
     */
    public Object getContent(JsonObject json, final Activity mActivity) {

        TWRLog.d(getClass().getSimpleName() + ".run(tag)");
        // Outside the try, so a reply without "root" throws to the caller.
        JsonObject root = json.get("root").getAsJsonObject();
        try {
            JsonObject message = root.get("message").getAsJsonObject();
            if (message != null) {
                String status = message.get("status").getAsString();
                String fMessage = mContext.getString(R.string.OTHERS_coupons_correctly_added);
                // Only "fail", in any case, swaps in the server's error text; any other status
                // shows the success string.
                if (status.equalsIgnoreCase("fail")) {
                    fMessage = message.get("error").getAsString();
                }
                final String finalMessage = fMessage;

                // Posted so showError runs on the UI thread whichever thread calls this method; it
                // displays both success and failure text.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TWRMainActivity) mActivity).showError(mActivity, finalMessage, null);
                    }
                });

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}
