package re.touchwa.moreschi.customclass;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Small rounded count badge with white text. It stays hidden until it is given a text.
 */
public class TWRBadgeView extends AppCompatTextView {

    private final GradientDrawable mBackground = new GradientDrawable();

    public TWRBadgeView(Context context) {
        this(context, null);
    }

    public TWRBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackground.setCornerRadius(10 * getResources().getDisplayMetrics().density);
        setBackground(mBackground);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        if (TextUtils.isEmpty(getText())) {
            setVisibility(GONE);
        }
    }

    public void setBadgeBackgroundColor(int color) {
        mBackground.setColor(color);
        invalidate();
    }

    /**
     * Shows the badge with the given text; an empty text hides it.
     */
    public void setBadgeText(String text) {
        setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
