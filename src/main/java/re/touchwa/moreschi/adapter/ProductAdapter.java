/*
 * Shows a list of products in rows of list_product_item, each with its product's description in
 * the text color given at construction. A ViewHolder kept as the row's tag lets a reused row skip
 * the text view lookup and coloring.
 */
package re.touchwa.moreschi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.model.Product;

/**
 * Products found by the product search or taken from the product history, one description per
 * row. A tapped row is read by the owning fragment from its own list, by position.
 */
public class ProductAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<Product> productList = new ArrayList<>();
    int textColor = Color.BLACK;

    public ProductAdapter(Context context, ArrayList<Product> productList, int textColor) {
        this.mContext = context;
        // The list is kept, not copied, so later changes to it by the caller show on the next
        // redraw.
        this.productList = productList;
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of failing.
        if (productList == null) return 0;
        else return productList.size();
    }

    @Override
    public Product getItem(int i) {
        return productList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row gets id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        final Product product = this.getItem(i);

        ViewHolder holder;

        if (convertView != null) {
            // A reused row already holds its ViewHolder and text color from when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_product_item, viewGroup, false);
            holder = new ViewHolder();
            holder.productName = convertView.findViewById(R.id.productName);

            holder.productName.setTextColor(textColor);

            convertView.setTag(holder);
        }

        // Only the description is set per row; everything else stays from inflation.
        holder.productName.setText(product.description);

        return convertView;
    }

    static class ViewHolder {
        public TextView productName;
    }
}
