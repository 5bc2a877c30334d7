/*
 * Static wrappers over android.util.Log that do nothing unless BuildConfig.DEBUG is true. The
 * tagless d logs under "TWRLog".
 */
package re.touchwa.moreschi.util;

import android.util.Log;

import re.touchwa.moreschi.BuildConfig;

/**
 * Logging through android.util.Log, written only in debug builds.
 */
public class TWRLog {

    private static final String TAG = "TWRLog";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null", because Log does not accept a null
        // message.
        if (BuildConfig.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (BuildConfig.DEBUG) Log.i(tag, String.valueOf(msg), tr);
    }
}
