/*
 * Pages through Tile items, creating one SliderTileFragment per tile and handing the tile over in
 * a Bundle under the key "tile". The page count is read from the list size once in the constructor
 * and kept in the public pages field, so getCount follows later list changes only if pages is
 * updated too. Returning POSITION_NONE makes every page rebuild after notifyDataSetChanged.
 */
package re.touchwa.moreschi.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import re.touchwa.moreschi.fragment.sliderfragment.SliderTileFragment;
import re.touchwa.moreschi.interfaces.IconPagerAdapter;
import re.touchwa.moreschi.model.Tile;

public class SliderTilesAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

    Context mContext;
    /**
     * The default of 1 is always overwritten by the constructor; getItem must not be asked for a
     * position at or beyond the list size.
     */
    public int pages = 1;
    private ArrayList<Tile> list = new ArrayList<>();

    /**
     * The raw ArrayList is assigned to a Tile list without a check, so each element must really be
     * a Tile or getItem throws a ClassCastException.
     */
    public SliderTilesAdapter(FragmentManager fm, Context context, ArrayList tiles) {
        super(fm);
        mContext = context;
        list = tiles;
        pages = list.size();
    }

    @Override
    public int getCount() {
        return pages;
    }

    @Override
    public Fragment getItem(int position) {

        Bundle sliderTilesBundle = new Bundle();
        sliderTilesBundle.putSerializable("tile",list.get(position));
        Fragment sliderTilesPagerItemFragment = new SliderTileFragment();
        sliderTilesPagerItemFragment.setArguments(sliderTilesBundle);

        return sliderTilesPagerItemFragment;

    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as stale, so the pager recreates all fragments on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }
}
