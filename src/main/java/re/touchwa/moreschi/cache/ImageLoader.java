package re.touchwa.moreschi.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.Map;
import java.util.WeakHashMap;

import re.touchwa.moreschi.util.TWRLog;
import re.touchwa.moreschi.util.TWRRequestQueue;

/**
 * Loads images into views through the Volley queue of the application, keeping the downloaded
 * bitmaps in a memory cache shared by all loaders.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    private static final BitmapMemCache mMemCache = new BitmapMemCache();
    /**
     * The last URL asked for each view, so that a late answer does not overwrite the image of a
     * recycled list row.
     */
    private static final Map<ImageView, String> mViewUrls = new WeakHashMap<>();

    private Context mContext;

    public ImageLoader(Context context) {
        mContext = context;
    }

    /**
     * Shows the image at url (an endpoint URL that may still contain spaces) in imageView.
     */
    public void displayImage(String url, ImageView imageView) {
        displayImageCompleteUrl(url.replace(" ", "%20"), imageView);
    }

    /**
     * Shows the image at the absolute url in imageView, from the cache when it is there.
     */
    public void displayImageCompleteUrl(final String url, final ImageView imageView) {
        mViewUrls.put(imageView, url);
        Bitmap cached = mMemCache.getBitmap(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                mMemCache.putBitmap(url, bitmap);
                if (url.equals(mViewUrls.get(imageView))) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TWRLog.d(TAG, "Image not loaded: " + url);
            }
        });
        TWRRequestQueue.getInstance(mContext).addToRequestQueue(request, TAG);
    }
}
