package re.touchwa.moreschi.customclass;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * TabLayout drawn as a segmented control: the selected segment has the selected colour and the
 * others the unselected colour. Titles are given with setup, once the tabs have been added.
 */
public class TWRSegmentedTab extends TabLayout {

    private ColorStateList mTitleColor;
    private int mTabSelectedColor;
    private int mTabUnselectedColor;

    public TWRSegmentedTab(Context context) {
        super(context);
    }

    public TWRSegmentedTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Title colours, read by state: the selected segment uses the state_selected colour.
     */
    public void setTitleColor(ColorStateList titleColor) {
        mTitleColor = titleColor;
    }

    public void setTabSelectedColor(int color) {
        mTabSelectedColor = color;
    }

    public void setTabUnselectedColor(int color) {
        mTabUnselectedColor = color;
    }

    /**
     * Gives the tab at each index the title at the same index and paints the segments. The colours
     * must be set before. Segments are painted again whenever the selection changes.
     */
    public void setup(List<String> titles) {
        for (int i = 0; i < titles.size(); i++) {
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            title.setGravity(Gravity.CENTER);
            if (mTitleColor != null) {
                title.setTextColor(mTitleColor);
            }
            getTabAt(i).setCustomView(title);
        }
        paintSegments();

        addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                paintSegments();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void paintSegments() {
        int selected = getSelectedTabPosition();
        for (int i = 0; i < getTabCount(); i++) {
            getTabAt(i).view.setBackgroundColor(i == selected ? mTabSelectedColor : mTabUnselectedColor);
        }
    }
}
