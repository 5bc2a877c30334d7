/*
 * Shows store search results, each row a single line of description and city. updateList swaps in
 * a new result list and calls notifyDataSetChanged so the attached list view asks again for count
 * and rows. getView inflates list_store_search_item only when no recycled view is passed and keeps
 * its text view in a ViewHolder tag.
 */
package re.touchwa.moreschi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.model.Store;

public class StoresSearchAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Store> mStores = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private boolean mIsFilterList;

    public StoresSearchAdapter(Context context, ArrayList<Store> stores, boolean isFilterList) {
        this.mContext = context;
        this.mStores = stores;
        this.mIsFilterList = isFilterList;
    }

    /**
     * The given list replaces the old one by reference; call it on the main thread, because
     * notifyDataSetChanged makes the list view redraw right away.
     */
    public void updateList(ArrayList<Store> filterList,boolean isFilterList ){
        this.mStores = filterList;
        this.mIsFilterList = isFilterList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // mStores must be non-null here, including after updateList.
        return this.mStores.size();
    }

    @Override
    public Store getItem(int i) {
        return mStores.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {


        final Store store = getItem(i);
        ViewHolder holder;

        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            // The inflater is fetched on each new inflation and stored in the field, while
            // recycled rows skip this step entirely.
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mLayoutInflater.inflate(R.layout.list_store_search_item, viewGroup, false);
            holder = new ViewHolder();
            holder.storeDescription = view.findViewById(R.id.storeDescription);
            view.setTag(holder);
        }

        // Description and city are joined with a dash, so description D and city C show as "D -
        // C".
        holder.storeDescription.setText(String.format("%1$s - %2$s", store.getDescription(),store.getCity()));

        return view;
    }

    static class ViewHolder {
        public TextView storeDescription;
    }


}
