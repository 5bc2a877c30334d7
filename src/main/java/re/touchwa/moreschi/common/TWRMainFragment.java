package re.touchwa.moreschi.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import org.json.JSONException;

import re.touchwa.moreschi.cache.ImageLoader;
import re.touchwa.moreschi.customclass.TWRAppBarLayout;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.request.TWRSendObservation;
import re.touchwa.moreschi.util.SessionManager;
import re.touchwa.moreschi.util.Utils;

/**
 * Base fragment of the application. When attached it gets the Utils instance, the text colour of
 * the setup and an image loader, and it offers the helpers that TWRMainActivity offers to
 * activities.
 */
public class TWRMainFragment extends Fragment implements Closure {

    protected Utils utils;
    /**
     * The "textColor" colour of the setup.
     */
    protected int setupTextColor;
    protected ImageLoader mImageLoader;

    /**
     * Sets the shared members before the subclasses' onAttach runs.
     */
    @Override
    public void onAttach(Context context) {
        utils = Utils.getInstance(context);
        setupTextColor = utils.getParsedColorByCode("textColor");
        mImageLoader = new ImageLoader(context);
        super.onAttach(context);
    }

    protected void setImageLoader() {
        mImageLoader = new ImageLoader(getActivity());
    }

    /**
     * Loads an image into the given ImageView through the image loader.
     * @param mImageView The ImageView to set the image in
     * @param url The url of the image to load; "" and "null" leave the view as it is
     */
    protected void setImageFromCacheOrLoad(ImageView mImageView, String url) {
        if (!url.equalsIgnoreCase("null") && !url.isEmpty()) {
            mImageLoader.displayImage(url, mImageView);
        }
    }

    /**
     * Paints the app bar of a detail screen with the "background" colour of the setup.
     */
    protected void setAppBarDrawableBackground(TWRAppBarLayout appBar) {
        ViewCompat.setBackground(appBar, new ColorDrawable(utils.getParsedColorByCode("background")));
    }

    /**
     * Sends an analytics observation for the current user when the setup enables analytics.
     */
    public void sendObservation(String code, String data) {
        if (utils.getStringFromKeyInSetup("EnableAnalytics").equalsIgnoreCase("1")) {
            String[] observation = new String[]{SessionManager.getUser().getmToken(), code, data};
            TWRSendObservation sendObservation = new TWRSendObservation(getActivity());
            sendObservation.execute(new String[][]{observation});
        }
    }

    @Override
    public void exec(Object result) throws JSONException {
    }
}
