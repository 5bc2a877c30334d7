/*
 * Sends the login GET request through Volley, with the credentials and device id placed into a URL
 * built by Router. On success it chains straight into the next request when that request is a
 * TWRNotificationReadRequest. The success listener ignores the response body, and errors go to the
 * closure. args is positional: endpoint, URL key, username, password, current device id, saved
 * device id, notification token.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.util.Router;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.TWRLog;
import re.touchwa.moreschi.util.TWRRequestQueue;

public class TWRMainLoginRequest extends TWRBaseRequest {

    public TWRMainLoginRequest(Context context) {
        super(context);
    }

    @Override
    public void run(final Closure closure, final TWRBaseRequest nextRequest, Object... args) {
        super.run(closure, nextRequest, args);
        final String endpoint = (String) args[0];
        String url_key = (String) args[1];
        String username = (String) args[2];
        String password = (String) args[3];
        String currentDeviceId = (String) args[4];
        final String savedDeviceId = (String) args[5];
        final String notificationToken = (String) args[6];

        // The three values fill the path for url_key in the order username, password,
        // currentDeviceId.
        String url = Router.getInstance(mContext).getPathForKeyWithEndpoint(endpoint, url_key, new String[]{username, password, currentDeviceId});
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = SessionManager.volleyGetRequest(this.getClass().getSimpleName(), url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Any other nextRequest, including null, ends the chain here, and this listener
                // does not pass the response to the closure.
                if (nextRequest instanceof TWRNotificationReadRequest) {
                    // Passes endpoint, the fixed key "LoyaltyApp_PushNotificationRead",
                    // savedDeviceId and notificationToken. These match the four positional args
                    // that TWRNotificationReadRequest.run reads as endpoint, url_key, deviceId and
                    // newDeviceId.
                    nextRequest.run(closure, endpoint, "LoyaltyApp_PushNotificationRead", savedDeviceId, notificationToken);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    TWRLog.d("ERROR, onErrorResponse!");
                    if (closure != null) {
                        closure.exec(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        future.setRequest(request);
        // The request is queued under the simple class name as its tag.
        TWRRequestQueue.getInstance(mContext).addToRequestQueue(request, this.getClass().getSimpleName());
    }
}
