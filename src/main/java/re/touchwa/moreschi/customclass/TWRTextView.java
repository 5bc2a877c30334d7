package re.touchwa.moreschi.customclass;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view used for the app's labels and empty-list messages.
 */
public class TWRTextView extends AppCompatTextView {

    public TWRTextView(Context context) {
        super(context);
    }

    public TWRTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
