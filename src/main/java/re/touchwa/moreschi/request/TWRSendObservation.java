/*
 * Sends an observation as a LoyaltyApp_AddObservation GET request, built on a background thread
 * from the first string array passed to execute. The request is only queued; nothing waits for or
 * reads the reply.
 */
package re.touchwa.moreschi.request;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONObject;

import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.TWRRequestQueue;

public class TWRSendObservation extends AsyncTask<String[], Void, Void> {

    Activity mActivity;

    public TWRSendObservation(Activity activity){
        this.mActivity = activity;
    }

    @Override
    protected Void doInBackground(String[]... params) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // The cast requires the Activity to be a TWRMainActivity, whose endpoint is used. Only
        // params[0] is read.
        JsonObjectRequest volleyRequest = SessionManager.volleyGetRequest(this.mActivity, "LoyaltyApp_AddObservation", params[0], ((TWRMainActivity)mActivity).getEndpoint(), future);
        TWRRequestQueue.getInstance(this.mActivity).addToRequestQueue(volleyRequest, "TWRAsyncTask");
        return null;
    }
}
