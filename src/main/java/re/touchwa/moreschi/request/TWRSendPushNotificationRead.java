/*
 * Reports a push notification as read by queuing a LoyaltyApp_PushNotificationRead GET request
 * built from the first string array passed to execute. The endpoint is read from the
 * SHARED_DEFINES preferences, with a fixed default address. Nothing waits for the reply.
 */
package re.touchwa.moreschi.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONObject;

import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.TWRRequestQueue;
import re.touchwa.moreschi.util.Utils;

public class TWRSendPushNotificationRead extends AsyncTask<String[], Void, Void> {

    Context mContext;

    public TWRSendPushNotificationRead(Context context) {
        this.mContext = context;
    }

    @Override
    protected Void doInBackground(String[]... params) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        String endpoint = Utils.getStringFromShared(mContext, "SHARED_DEFINES", "endpoint", "http://api.example");
        // Falls back to the same default address when the stored value is null or empty.
        if (TextUtils.isEmpty(endpoint)) {
            endpoint = "http://api.example";
        }

        JsonObjectRequest volleyRequest = SessionManager.volleyGetRequest(this.mContext, "LoyaltyApp_PushNotificationRead", params[0], endpoint, future);
        // Queued under the shared "TWRAsyncTask" tag, the same tag that TWRSendObservation uses.
        TWRRequestQueue.getInstance(this.mContext).addToRequestQueue(volleyRequest, "TWRAsyncTask");
        return null;
    }
}
