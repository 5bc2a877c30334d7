/*
 * Reports a position change. It reads the base endpoint and environment from the "SHARED_DEFINES"
 * preferences, appends the environment and a public segment, and resolves the position-change
 * route with three caller values. It then queues a Volley GET whose response or error goes to the
 * closure.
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
import re.touchwa.moreschi.util.Utils;

public class TWRGeoLocationUpdateRequest extends TWRBaseRequest {


    public TWRGeoLocationUpdateRequest(Context c) {
        super(c);
    }

    /**
     * Sends a position change to the geolocation endpoint
     *
     * @param closure Closure
     */
    @Override
    public void run(final Closure closure, Object... params) {

        super.run(closure, params);

        // Built-in defaults are used when the preferences hold no endpoint or environment value.
        String endpoint = Utils.getStringFromShared(mContext, "SHARED_DEFINES", "endpoint", "http://backend01.example");
        String environment = Utils.getStringFromShared(mContext, "SHARED_DEFINES", "environment", "sampleenv");

        // With environment "env" the base becomes endpoint + "/env/public"; format index 1 refers
        // to the environment argument.
        String url_geolocation_update = endpoint + String.format("/%1$s/public", environment); //Initialize endpoint with environment


        // params must supply at least three Strings, passed to the router in order; unlike the
        // token request, spaces are not encoded here.
        String url = Router.getInstance(mContext).getPathForKeyWithEndpoint(url_geolocation_update, "LoyaltyApp_GeoLocation_PositionChange", new String[]{(String) params[0], (String) params[1], (String) params[2]});

        RequestFuture<JSONObject> future = RequestFuture.newFuture();


        JsonObjectRequest request = SessionManager.volleyGetRequest(this.getClass().getSimpleName(), url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The success path needs a non-null closure; only the error path below checks
                    // for null.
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

        future.setRequest(request);
        TWRRequestQueue.getInstance(mContext).addToRequestQueue(request, this.getClass().getSimpleName());


    }

}
