// Stand-in for net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout (multiline
// collapsing toolbar, not served here). A small working replacement: the title is shown over the
// bottom of the layout, as the library draws its expanded title, and once the parent AppBarLayout
// has scrolled the layout down to less than twice the Toolbar's height, the content scrim colour
// is drawn over the children below the Toolbar.
package net.opacapp.multilinecollapsingtoolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Child of an AppBarLayout that holds a Toolbar and the views that collapse behind it.
 */
public class CollapsingToolbarLayout extends FrameLayout {

    private int mContentScrimColor;
    private boolean mScrimShown;
    private TextView mTitleView;

    private final AppBarLayout.OnOffsetChangedListener mOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            Toolbar toolbar = findToolbar();
            boolean shown = toolbar != null && getHeight() + verticalOffset < 2 * toolbar.getHeight();
            if (shown != mScrimShown) {
                mScrimShown = shown;
                invalidate();
            }
        }
    };

    public CollapsingToolbarLayout(Context context) {
        super(context);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The title, shown by a view of this layout: a title given to the Toolbar would be replaced by
     * the activity's title when the activity has been created.
     */
    public void setTitle(CharSequence title) {
        if (mTitleView == null) {
            mTitleView = new TextView(getContext());
            mTitleView.setTextColor(Color.WHITE);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            int padding = Math.round(16 * getResources().getDisplayMetrics().density);
            mTitleView.setPadding(padding, padding, padding, padding);
            addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        }
        mTitleView.setText(title);
    }

    public void setContentScrimColor(int color) {
        mContentScrimColor = color;
        invalidate();
    }

    /**
     * No window insets reach this stand-in, so it has no status bar area to draw this colour in.
     */
    public void setStatusBarScrimColor(int color) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        if (parent instanceof AppBarLayout) ((AppBarLayout) parent).addOnOffsetChangedListener(mOffsetListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        ViewParent parent = getParent();
        if (parent instanceof AppBarLayout) ((AppBarLayout) parent).removeOnOffsetChangedListener(mOffsetListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (mScrimShown && child instanceof Toolbar) canvas.drawColor(mContentScrimColor);
        return super.drawChild(canvas, child, drawingTime);
    }

    private Toolbar findToolbar() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Toolbar) return (Toolbar) getChildAt(i);
        }
        return null;
    }
}
