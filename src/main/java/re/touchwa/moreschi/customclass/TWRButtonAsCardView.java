/*
 * Wraps a CardView around a single padded TextView so a card can act as a button; the constructor
 * builds the label and setText changes it later.
 */
package re.touchwa.moreschi.customclass;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

/**
 * A card that acts as a button: a clickable CardView with a centred label. The label starts with
 * the android:text given in the layout.
 */
public class TWRButtonAsCardView extends CardView {

    private final TextView mLabel;

    public TWRButtonAsCardView(Context context) {
        this(context, null);
    }

    public TWRButtonAsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);

        // 12 dp in pixels: at density 2.0 this is 24 px on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setPadding(padding, padding, padding, padding);

        // Reads only android:text, at index 0; with no text given, the label starts empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mLabel.setText(a.getText(0));
        // The TypedArray cannot be used after recycle, so reading must come first.
        a.recycle();

        // CardView is a FrameLayout, so this gravity centres the label vertically in a taller
        // card.
        addView(mLabel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setText(String text) {
        mLabel.setText(text);
    }
}
