package re.touchwa.moreschi.customclass;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view that shows the HTML texts the server sends (pages, news, coupons, store hours).
 */
public class TWRWebView extends WebView {

    public TWRWebView(Context context) {
        super(context);
    }

    public TWRWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
