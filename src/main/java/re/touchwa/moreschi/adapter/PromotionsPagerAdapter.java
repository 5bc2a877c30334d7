/*
 * Supplies a view pager with one PromotionPagerItemFragment per News item, handing the item over
 * in a Bundle under the key "PROMOTION". As a FragmentStatePagerAdapter it may destroy off-screen
 * pages and calls getItem again to recreate them, so each call builds a fresh fragment from the
 * current list.
 */
package re.touchwa.moreschi.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.moreschi.fragment.main.PromotionPagerItemFragment;
import re.touchwa.moreschi.interfaces.IconPagerAdapter;
import re.touchwa.moreschi.model.News;

public class PromotionsPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    Context mContext;
    List<News> promotionList = new ArrayList<>();

    public PromotionsPagerAdapter(FragmentManager fm, Context context, List<News> list) {
        super(fm);
        this.mContext = context;
        this.promotionList = list;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle promotionBundle = new Bundle();
        // putSerializable requires News to be Serializable; the whole item is copied into the
        // fragment's arguments.
        promotionBundle.putSerializable("PROMOTION",promotionList.get(position));
        Fragment promoFragment = new PromotionPagerItemFragment();
        promoFragment.setArguments(promotionBundle);
        return promoFragment;
    }

    @Override
    public int getCount() {
        return promotionList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale, so after notifyDataSetChanged all
        // pages are rebuilt from the current list instead of being kept.
        return POSITION_NONE;
    }

    @Override
    public int getIconResId(int index) {
        // Zero means no icon resource for any page.
        return 0;
    }
}
