/*
 * Builds one MainPageFragment per MainPage for a state pager, passing the page as a Serializable
 * under the "MainPage" key.
 */
package re.touchwa.moreschi.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import re.touchwa.moreschi.fragment.main.MainPageFragment;
import re.touchwa.moreschi.interfaces.IconPagerAdapter;
import re.touchwa.moreschi.model.MainPage;

public class MainPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    /**
     * This count is reported only when no page list is set. Nothing changes it, so that count is
     * 0.
     */
    private int mCount=0;

    /**
     * Context
     */
    Context mContext;

    /**
     * List of main pages.
     */
    ArrayList<MainPage> results = new ArrayList<>();

    /**
     * Container to main pages.
     */
    public MainPagerAdapter(FragmentManager fm, ArrayList<MainPage> mainPages, Context context) {
        super(fm);
        this.results = mainPages;
        this.mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment; the state pager destroys pages that go off screen and
        // restores them later from their saved state.
        Bundle args = new Bundle();
        args.putSerializable("MainPage", results.get(position));
        MainPageFragment fragment = new MainPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }

    @Override
    public int getCount() {
        if (results != null) {
            return results.size();
        } else {
            return mCount;
        }
    }

    /**
     * POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so changes to the page
     * list show up on screen.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
