/*
 * Turns string-resource keys into request paths and image URLs. A key is looked up by name among
 * the app's string resources. If a match is found, its text is used as a format pattern, whose
 * parameters are URL-encoded before they are substituted. The endpoint variants prefix the result
 * with a base endpoint. The first context passed to getInstance is kept for all later calls.
 */
package re.touchwa.moreschi.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import re.touchwa.moreschi.common.TWRMainActivity;

public class Router {

    private static Context mContext;
    private static Router mInstance;

    private Router(Context context) {
        mContext = context;
    }

    public static Router getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new Router(context);
        }
        return mInstance;
    }

    public String getPathForKey(String key, String[] params) {
        int id = mContext.getResources().getIdentifier(key,
                "string",
                mContext.getPackageName());
        // When no string resource has this name, the key itself is returned unformatted and
        // unchanged, with no parameters applied.
        if (0 == id) {
            // not identified, let return the same string
            return key;
        } else {
            if (params == null) {
                return mContext.getString(id);
            } else {
                String unformatted = mContext.getString(id);
                return formattedString(unformatted, params);
            }
        }
    }

    /**
     * Needs the stored context to be a TWRMainActivity, whose getEndpoint supplies the base. For
     * example, "/img/a.png" and "img/a.png" both become endpoint + "/img/a.png", and a URL that
     * already contains the endpoint is returned as is.
     */
    public String getImageUrl(String url) {
        if (url.substring(0, 1).equalsIgnoreCase("/")) {
            return ((TWRMainActivity) mContext).getEndpoint() + url;
        } else {
            if (url.contains(((TWRMainActivity) mContext).getEndpoint())) {
                return url;
            } else {
                return (((TWRMainActivity) mContext).getEndpoint() + "/" + url);
            }
        }
    }

    private String formattedString(String string, String[] params) {
        String encodedParams[] = encodeParams(params);
        // Parameters fill the pattern's format specifiers in order. For example, the pattern
        // "/user/%1$s" with "a b" yields "/user/a+b", because URLEncoder encodes a space as "+".
        return String.format(string, encodedParams);
    }

    private String[] encodeParams(String[] params) {
        String encoded[] = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            try {
                encoded[i] = URLEncoder.encode(params[i], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported, so this fallback to the raw parameter keeps the array
                // fully populated.
                encoded[i] = params[i];
            }
        }

        return encoded;
    }

    public String getPathForKeyWithEndpoint(String endpoint, String key, String[] params) {
        int id = mContext.getResources().getIdentifier(key,
                "string",
                mContext.getPackageName());
        if (0 == id) {
            // not identified, let return the same string
            return key;
        } else {
            if (params == null) {
                // The endpoint is placed directly before the path with no separator, so one of
                // them must supply the slash.
                return String.format("%1$s%2$s", endpoint, mContext.getString(id));
            } else {
                String unformatted = mContext.getString(id);
                return String.format("%1$s%2$s", endpoint, formattedString(unformatted, params));
            }
        }
    }

    public String getPathForKeyWithEndpointAndParams(String endpoint, String key, String... params) {
        int id = mContext.getResources().getIdentifier(key,
                "string",
                mContext.getPackageName());
        if (0 == id) {
            // not identified, let return the same string
            return key;
        } else {
            // With varargs, calling without parameters passes an empty array rather than null, so
            // that case goes through formattedString with no arguments. Only an explicit null
            // reaches this branch.
            if (params == null) {
                return String.format("%1$s%2$s", endpoint, mContext.getString(id));
            } else {
                String unformatted = mContext.getString(id);
                return String.format("%1$s%2$s", endpoint, formattedString(unformatted, params));
            }
        }
    }

}
