/*
 * Volley request whose parse step passes the response bytes through unchanged, with cache headers
 * taken from HttpHeaderParser. Its delivery step hands those bytes to the listener.
 */
package re.touchwa.moreschi.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Volley request that delivers the raw body of the response, used to download files such as PDFs.
 */
public class InputStreamRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> mListener;

    public InputStreamRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        // Errors reach errorListener through the Volley base class. Only parsed bodies reach
        // mListener.
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }
}
