package re.touchwa.moreschi.customclass;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

/**
 * App bar of the detail screens. TWRMainFragment.setAppBarDrawableBackground paints it.
 */
public class TWRAppBarLayout extends AppBarLayout {

    public TWRAppBarLayout(Context context) {
        super(context);
    }

    public TWRAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
