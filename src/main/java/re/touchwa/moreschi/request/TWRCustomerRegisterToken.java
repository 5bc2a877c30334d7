/*
 * Builds a GET URL from an endpoint, a route key and two tokens, then queues a Volley request
 * whose success or error result is passed to the caller's closure. The superclass run is called
 * first, and the request is tagged with the class's simple name when queued.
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

public class TWRCustomerRegisterToken extends TWRBaseRequest {

    /**
     * Static, so it holds the request built by the latest run of any instance; each run overwrites
     * it.
     */
    private static JsonObjectRequest mRequest;

    public TWRCustomerRegisterToken(Context c) {
        super(c);
    }

    @Override
    public void run(final Closure closure, Object... params) {

        super.run(closure, params);

        // params must hold, in order, the endpoint, the route key, the token and the notification
        // token, all Strings; fewer items throw ArrayIndexOutOfBoundsException and other types
        // throw ClassCastException.
        String endpoint = (String) params[0];
        String url_key = (String) params[1];
        String token = (String) params[2];
        String notificationToken = (String) params[3];


        // Spaces in the built path are percent-encoded by hand, so "a b" becomes "a%20b"; no other
        // character is escaped here.
        String url = Router.getInstance(mContext).getPathForKeyWithEndpoint(endpoint, url_key, new String[]{token, notificationToken}).replace(" ", "%20");
        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        mRequest = SessionManager.volleyGetRequest(this.getClass().getSimpleName(), url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    TWRLog.d("OK, onResponse!");
                    // Both listeners check the closure for null, so run may be called without a
                    // callback.
                    if (closure != null)
                        closure.exec(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    TWRLog.d("ERROR, onErrorResponse!");
                    if (closure != null)
                        closure.exec(error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        future.setRequest(mRequest);
        TWRRequestQueue.getInstance(mContext).addToRequestQueue(mRequest, this.getClass().getSimpleName());
    }

}
