/*
 * Downloads a file as raw bytes through Volley, then writes those bytes into the app's cache
 * directory. run() takes a URL and a file name, keeps the name on the instance, and passes either
 * the byte array or the Volley error to the closure. The caller then hands the bytes to
 * parseByteArrayResponse on the same instance to get a File. Before any run(), filename is null,
 * and the write ends in the outer catch with a null result.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.util.InputStreamRequest;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.TWRLog;
import re.touchwa.moreschi.util.TWRRequestQueue;

public class TWRPdfDownloader extends TWRBaseRequest{

    /**
     * Each instance keeps the request and file name of its own run(), so a later download does
     * not rename an earlier one.
     */
    private InputStreamRequest mRequest;
    private String filename;

    public TWRPdfDownloader(Context context){
        super(context);
    }

    @Override
    public void run(final Closure closure, Object... args) {
        // Only the closure goes to the base run; the URL and file name are consumed here.
        super.run(closure);

        String url = (String) args[0];
        // A second run() on the same instance replaces this name for any later
        // parseByteArrayResponse call.
        filename = (String) args[1];

        RequestFuture<byte[]> future = RequestFuture.newFuture();

        mRequest = SessionManager.getInputStreamRequest(this.getClass().getSimpleName(), url, new Response.Listener<byte[]>() {

            @Override
            public void onResponse(byte[] response) {
                try {
                    // The closure gets the whole response body as a byte[]; nothing is written to
                    // disk at this point.
                    closure.exec(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Errors reach the same closure as the bytes, so the closure has to tell a
                    // byte[] apart from a VolleyError.
                    closure.exec(error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        future.setRequest(mRequest);
        TWRRequestQueue.getInstance(mContext).addToRequestQueue(mRequest, this.getClass().getSimpleName());
    }


    /**
     * Writes the bytes to the cache directory under the filename of this instance's run(),
     * replacing any existing file. Returns that file, or null for a null response or a write
     * failure.
     */
    public File parseByteArrayResponse(Context context, byte[] response){
        if(response!=null){
            try {
                InputStream input = null;
                FileOutputStream fos = null;
                try {
                    input = new ByteArrayInputStream(response);
                    File cacheDir = context.getCacheDir();
                    File outputFile = new File(cacheDir, filename);
                    fos = new FileOutputStream(outputFile);
                    BufferedOutputStream out =
                            new BufferedOutputStream(fos);
                    // Copies in 1024-byte chunks. For example, a 2500-byte response takes three
                    // reads of 1024, 1024 and 452 bytes, and then read returns -1.
                    byte data[] = new byte[1024];
                    int count = 0;
                    while ((count = input.read(data)) != -1) {
                        out.write(data, 0, count);
                    }
                    out.flush();
                    // Closing the buffered stream also closes fos underneath it.
                    out.close();
                    input.close();
                    return outputFile;
                } catch (IOException e) {
                    e.printStackTrace();
                    // If closing fos throws here, that exception goes to the outer catch, which
                    // logs it and falls through to return null.
                    if (fos != null) fos.close();
                    return null;
                }

            } catch (Exception e) {
                // Also reached for failures other than IO, such as a null filename, after which
                // the method returns null below.
                TWRLog.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                e.printStackTrace();
            }
        }
        return null;
    }
}
