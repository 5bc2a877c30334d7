/*
 * Builds the network requests for the app, using two libraries. Ion futures and Volley JSON, image
 * and byte requests, whose URLs are resolved by Router from a resource key, parameters and
 * endpoint. Volley requests share a JSON content-type header, a five-minute timeout per attempt
 * and Volley's default retry count and backoff. The JSON requests also skip the response cache.
 * The class also caches the stored User in a static field, loading it lazily from the
 * application's Realm. parseErrorResponse reduces a VolleyError to a single message for logging.
 */
package re.touchwa.moreschi.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import re.touchwa.moreschi.BuildConfig;
import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.model.User;

public class SessionManager {

    private static SessionManager mInstance = null;

    private static Context mContext = null;
    private static User user = null;

    private SessionManager(Context context) {
        mContext = context;
    }

    public static SessionManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SessionManager(context);
        }
        return mInstance;
    }

    public static HashMap<String, String> addHeaders(HashMap<String, String> headers) {
        // Adds the header to the map that is passed in and returns that same map, so callers may
        // ignore the return value.
        headers.put("Content-Type", "application/json; charset=UTF-8");
        return headers;
    }

    public static Future<JsonObject> getJsonRequest(Context context, FutureCallback<JsonObject> callback, String url_key, String[] params, String endpoint) {
        String url = Router.getInstance(context).getPathForKeyWithEndpoint(endpoint, url_key, params);
        // The request starts at once. The callback receives the parsed object or the error, and
        // the returned Future can be used to cancel it.
        return Ion.with(context).load(url).asJsonObject().setCallback(callback);
    }

    public static Future<JsonObject> postJsonRequest(Context context, FutureCallback<JsonObject> callback, JsonObject json, String url_key, String[] params, String endpoint) {
        String url = Router.getInstance(context).getPathForKeyWithEndpoint(endpoint, url_key, params);
        return Ion.with(context).load(url).setJsonObjectBody(json).asJsonObject().setCallback(callback);
    }

    public static JsonObjectRequest volleyGetRequest(Context context, String url_key, String[] params, String endpoint, RequestFuture<JSONObject> future) {

        String url = Router.getInstance(context).getPathForKeyWithEndpoint(endpoint, url_key, params);

        TWRLog.d("TWRLog", url);
        // Router already URL-encodes parameters. This replacement covers spaces that come from the
        // resource pattern or the endpoint itself.
        url = url.replace(" ", "%20");
        // The RequestFuture is both the success and the error listener, so a caller can block on
        // future.get() for the response or the failure.
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.GET, url, null, future, future) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers = addHeaders(headers);
                        return headers;
                    }
                };

        jsonObjectRequest.setShouldCache(false);
        // Each attempt may take up to five minutes (300000 ms) before Volley retries with its
        // default count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.MINUTES.toMillis(5),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return jsonObjectRequest;
    }

    public static JsonObjectRequest volleyPostRequest(Context context, String url_key, String[] params, String endpoint, JSONObject body, RequestFuture<JSONObject> future) {
        String url = Router.getInstance(context).getPathForKeyWithEndpoint(endpoint, url_key, params);
        TWRLog.d("TWRLog", url);
        url = url.replace(" ", "%20");
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, body, future, future) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers = addHeaders(headers);
                        return headers;
                    }
                };

        jsObjRequest.setShouldCache(false);
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.MINUTES.toMillis(5),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jsObjRequest;
    }

    /**
     * Takes a ready-made URL with no Router lookup. The tag argument is not applied to the
     * request.
     */
    public static JsonObjectRequest volleyGetRequest(String tag, String url, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {

        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(
                        Request.Method.GET,
                        url, null,
                        response,
                        errorListener) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers = addHeaders(headers);
                        return headers;
                    }
                };
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.MINUTES.toMillis(5),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return jsonObjectRequest;
    }

    public static ImageRequest volleyImageRequest(Context context, String url, Response.Listener<Bitmap> response, Response.ErrorListener errorListener) {

        // Maximum width and height of 0 leave the decoded bitmap at its full size.
        return new ImageRequest(
                url,
                response,
                0, 0,
                null,
                errorListener);
    }

    public static InputStreamRequest getInputStreamRequest(String tag, String url, Response.Listener<byte[]> response, Response.ErrorListener errorListener) {

        InputStreamRequest inputStreamRequest =
                new InputStreamRequest(
                        Request.Method.GET,
                        url,
                        response,
                        errorListener) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers = addHeaders(headers);
                        return headers;
                    }
                };

        inputStreamRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.MINUTES.toMillis(5),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return inputStreamRequest;
    }

    /**
     * Loads the first User from the application's Realm the first time, then returns the cached
     * object. If no user is stored, the result is null, and the query runs again on the next call.
     */
    public static User getUser() {
        if (null == user) {
            reInitUserFromRealm();
        }
        return user;
    }

    public static void setUser(User _user) {
        user = _user;
    }

    private static void reInitUserFromRealm() {
        User realmUser = TWRApplication.realm.where(User.class).findFirst();
        setUser(realmUser);
    }

    private static void clearCacheForUrl(Context context, String url) {
    }

    public static String parseErrorResponse(VolleyError error) {

        if (BuildConfig.DEBUG)
            error.printStackTrace();

        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // The body is decoded with the platform default charset.
                String errorResponseBody = new String(error.networkResponse.data);
                JSONObject resp = new JSONObject(errorResponseBody);

                // A JSON body such as {"message":"Invalid token"} yields "Invalid token". A body
                // without that key yields the error's own message, and a non-JSON body throws into
                // the catch below.
                return resp.optString("message", error.getMessage());
            }
        } catch (Exception ignore) {
        }

        return error.getMessage();
    }

}
