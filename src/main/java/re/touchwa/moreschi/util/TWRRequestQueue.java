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
    private Context mContext;
    private RequestQueue mRequestQueue;

    private TWRRequestQueue(Context context) {
        mContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    /**
     * @return the queue of the running application (a new application, as in tests, gets a new
     * queue)
     */
    public static synchronized TWRRequestQueue getInstance(Context context) {
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            if (mInstance != null) mInstance.mRequestQueue.stop();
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
