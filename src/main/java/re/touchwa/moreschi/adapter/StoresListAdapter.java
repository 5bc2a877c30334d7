/*
 * Shows stores as rows with the name, a combined address and city line, and whether the store is
 * open today. getView inflates list_store_item only when no recycled view is passed, keeps the
 * three text views in a ViewHolder tag, and rewrites all three on every call. A null list is
 * treated as empty.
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

public class StoresListAdapter extends BaseAdapter {

    ArrayList<Store> storeArrayList = new ArrayList<>();
    Context mContext;

    public StoresListAdapter(Context context, ArrayList<Store> storeArrayList) {
        this.mContext = context;
        this.storeArrayList = storeArrayList;
    }

    @Override
    public int getCount() {
        // A null store list shows no rows instead of throwing.
        if (storeArrayList == null) return 0;
        else return storeArrayList.size();
    }

    @Override
    public Store getItem(int i) {
        return storeArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        final Store store = getItem(i);
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_store_item, viewGroup, false);
            holder = new ViewHolder();
            holder.storeName = convertView.findViewById(R.id.storeName);
            holder.storeAddress = convertView.findViewById(R.id.storeAddress);
            holder.storeHours = convertView.findViewById(R.id.storeHours);


            convertView.setTag(holder);
        }

        holder.storeName.setText(store.getDescription());
        // The address and city are joined with a comma, so address A and city C show as "A, C"; a
        // null field is printed as "null".
        holder.storeAddress.setText(String.format("%1$s, %2$s", store.getAddress(), store.getCity()));
        // isOpen chooses between the two string resources for open and closed today, read again on
        // each bind.
        holder.storeHours.setText( store.isOpen() ? mContext.getResources().getString(R.string.STORES_today_open)  :  mContext.getResources().getString(R.string.STORES_today_closed));


        return convertView;
    }

    private static class ViewHolder {
        public TextView storeName;
        public TextView storeAddress;
        public TextView storeHours;
    }
}
