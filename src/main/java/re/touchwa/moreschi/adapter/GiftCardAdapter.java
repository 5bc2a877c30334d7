/*
 * Feeds a pager one SliderGiftCardFragment per gift card, passing the card as a Serializable under
 * the "giftcard" key.
 */
package re.touchwa.moreschi.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import re.touchwa.moreschi.fragment.sliderfragment.SliderGiftCardFragment;
import re.touchwa.moreschi.interfaces.IconPagerAdapter;
import re.touchwa.moreschi.model.GiftCard;

public class GiftCardAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    /**
     * Context
     */
    Context mContext;

    public int pages = 1;

    private ArrayList<GiftCard> list = new ArrayList<GiftCard>();

    public GiftCardAdapter(FragmentManager fm, Context context, ArrayList<GiftCard> giftCards) {
        super(fm);
        this.mContext = context;
        this.list = giftCards;
        // pages holds the list size taken at construction, while getCount reads the list each
        // time, so later changes to the same list show in the count but not in pages.
        this.pages = list.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment and argument bundle are built on each call; FragmentPagerAdapter keeps
        // the fragments it has created and only asks for positions it has not made yet.
        Bundle args = new Bundle();
        args.putSerializable("giftcard", list.get(position));
        SliderGiftCardFragment fragment = new SliderGiftCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

}
