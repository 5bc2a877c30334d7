package re.touchwa.moreschi.request;

import android.content.Context;

import com.android.volley.toolbox.RequestFuture;

import org.json.JSONObject;

import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.TWRLog;

/**
 * TWRBaseRequest is the base class of multiple web service implementations.
 * This class is configured with SessionManager and Context, defined in the constructor.
 * The methods 'run' defined in this class only store their arguments and log the call.
 */
public class TWRBaseRequest {

    protected Context mContext;
    protected SessionManager mSessionManager;
    protected JSONObject mBody = null;
    protected Closure mClosure;
    protected Object[] mParams = null;
    /**
     * Not assigned in this class, so getFuture returns null unless a subclass sets it.
     */
    protected RequestFuture<?> mFuture;

    public TWRBaseRequest(Context context) {
        mContext = context;
        mSessionManager = SessionManager.getInstance(context);
    }

    /**
     * Stores the closure to be called by subclasses
     *
     * @param closure
     */
    public void run(final Closure closure) {
        mClosure = closure;
        TWRLog.d("Running run on " + this.getClass().getSimpleName());
    }
    /**
     * Each overload overwrites only the fields it takes. Others keep values from an earlier run on
     * the same instance. For example, run(c, body) after run(c, p1) leaves p1 in mParams.
     */
    public void run(final Closure closure, Object... params) {
        mClosure = closure;
        mParams = params;
        TWRLog.d("Running run on " + this.getClass().getSimpleName());
    }

    /**
     * Stores the closure to be called by subclasses
     *
     * @param closure
     */
    public void run(final Closure closure, TWRBaseRequest request) {
        mClosure = closure;
        TWRLog.d("Running run on " + this.getClass().getSimpleName());
    }
    public void run(final Closure closure, TWRBaseRequest request, Object... params) {
        mClosure = closure;
        mParams = params;
        TWRLog.d("Running run on " + this.getClass().getSimpleName());
    }

    /**
     * Stores the closure, body and params to be used by subclasses
     *
     * @param closure
     */
    public void run(final Closure closure, TWRBaseRequest request, JSONObject body, Object... params) {
        // A call like run(c, req, body) lands here with no extras, so mParams becomes an empty
        // array rather than null.
        mClosure = closure;
        mParams = params;
        mBody = body;
        TWRLog.d("Running run on " + this.getClass().getSimpleName());
    }

    /**
     * Passing a bare null as the second argument does not compile, because it matches both this
     * overload and the TWRBaseRequest one.
     */
    public void run(final Closure closure, JSONObject body) {
        mClosure = closure;
        mBody = body;
        TWRLog.d("Running run on " + this.getClass().getSimpleName());
    }

    public void run(final Closure closure, JSONObject body, Object... params) {
        mClosure = closure;
        mBody = body;
        mParams = params;
        TWRLog.d("Running run on " + this.getClass().getSimpleName());
    }


    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public Context getContext() {
        return mContext;
    }

    public Closure getClosure() {
        return mClosure;
    }

    public JSONObject getBody() { return mBody; }

    public Object[] getParams() { return mParams; }

    public RequestFuture<?> getFuture() {
        return mFuture;
    }

}
