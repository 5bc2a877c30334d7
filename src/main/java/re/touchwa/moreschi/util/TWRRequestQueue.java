package re.touchwa.moreschi.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The single Volley request queue of the application, bound to the application context so that it
 * outlives the activity that first asked for it.
 */
public class TWRRequestQueue {

    private static TWRRequestQueue mInstance;
    private RequestQueue mRequestQueue;

    private TWRRequestQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized TWRRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TWRRequestQueue(context);
        }
        return mInstance;
    }

    /**
     * Tags the request, so that the requests of one caller can be told apart, and queues it.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        mRequestQueue.add(req);
    }
}
