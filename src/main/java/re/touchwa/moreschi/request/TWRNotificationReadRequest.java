/*
 * Sends a GET request built from an endpoint, a URL key and two device identifiers. It hands
 * either the JSON response or the Volley error to the caller's closure. TWRMainLoginRequest runs
 * it as the second step of the login chain, passing the saved device id and the notification
 * token. It can also be run on its own with the same four positional arguments.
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

public class TWRNotificationReadRequest extends TWRBaseRequest {

    public TWRNotificationReadRequest(Context context) {
        super(context);
    }

    @Override
    public void run(final Closure closure, Object... args) {
        super.run(closure, args);
        String endpoint = (String) args[0];
        String url_key = (String) args[1];
        String deviceId = (String) args[2];
        String newDeviceId = (String) args[3];

        // deviceId and newDeviceId fill the path for url_key in that order.
        String url = Router.getInstance(mContext).getPathForKeyWithEndpoint(endpoint, url_key, new String[]{deviceId, newDeviceId});

        final RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest request = SessionManager.volleyGetRequest(this.getClass().getSimpleName(), url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Any exception thrown while running the closure, including one from a null
                // closure, is caught and printed here rather than reaching Volley.
                try {
                    closure.exec(response);
                } catch (Exception e) {
                    e.printStackTrace();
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
