// Stand-in for carbon.widget.CardView (Carbon 0.x, not served here): an androidx CardView whose
// corner radius is set in whole pixels, as Carbon's is.
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Card with rounded corners.
 */
public class CardView extends androidx.cardview.widget.CardView {

    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The corner radius in pixels.
     */
    public void setCornerRadius(int cornerRadius) {
        setRadius(cornerRadius);
    }
}
