/*
 * Supplies the two pages of a fidelity card pager: page 0 is a user card fragment told which
 * program to show, and page 1 is a points fragment. The pager calls getItem when it needs a page,
 * so programPosition is read from the container fragment at that moment and not at construction.
 */
package re.touchwa.moreschi.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import re.touchwa.moreschi.fragment.fidelitycard.FidelityCardPointsFragment;
import re.touchwa.moreschi.fragment.fidelitycard.FidelityCardUserFragment;
import re.touchwa.moreschi.fragment.main.EmptyFragment;
import re.touchwa.moreschi.fragment.main.FidelityCardFragment;
import re.touchwa.moreschi.interfaces.IconPagerAdapter;

public class FidelityCardPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    public static final int pages = 2;

    /**
     * Fragment Container.
     */
    FidelityCardFragment fragment;

    /**
     * Context.
     */
    Context mContext;

    public FidelityCardPagerAdapter(FragmentManager fm, Context context, FidelityCardFragment fidelityCardFragment) {
        super(fm);
        this.mContext = context;
        this.fragment = fidelityCardFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // The count is fixed at 2, so the pager only asks for cases 0 and 1; any other position
        // falls through to an EmptyFragment.
        switch (position) {
            case 0: {
                Bundle args = new Bundle();
                args.putInt("position", fragment.programPosition);
                FidelityCardUserFragment cardFragment = new FidelityCardUserFragment();
                cardFragment.setArguments(args);
                return cardFragment;
            }

            case 1: {
                return new FidelityCardPointsFragment();
            }
        }
        return new EmptyFragment();
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }

    @Override
    public int getCount() {
        return pages;
    }

    /**
     * POSITION_NONE makes the state pager drop and rebuild every page on notifyDataSetChanged, so
     * a changed programPosition reaches page 0.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
