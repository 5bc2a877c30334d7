package re.touchwa.moreschi.customclass;

import android.content.Context;
import android.util.AttributeSet;

import com.rey.material.widget.Spinner;

/**
 * Material spinner of the registration form. Its selected row is shown inside the spinner as soon
 * as an adapter is set, so getSelectedView works right after setAdapter.
 */
public class TWRSpinner extends Spinner {

    public TWRSpinner(Context context) {
        super(context);
    }

    public TWRSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
