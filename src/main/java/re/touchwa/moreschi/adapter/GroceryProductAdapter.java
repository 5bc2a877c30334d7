/*
 * Lists the products of a grocery list, and each row shows the description and quantity with edit,
 * enable and delete icons. Edit and delete taps are handed back to the owning
 * GroceryDetailFragment, which does the work: the edit icon passes the whole product, and the
 * delete icon passes only its token. Rows are recycled through a view holder stored in the tag,
 * and every bind sets the text and listeners again.
 */
package re.touchwa.moreschi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.fragment.grocery.GroceryDetailFragment;
import re.touchwa.moreschi.model.Product;

public class GroceryProductAdapter extends BaseAdapter {

    Context mContext;
    List<Product> productsList = new ArrayList<Product>();
    /**
     * Receives the edit and delete requests from row taps. It must be set, because the listeners
     * call it without a check.
     */
    GroceryDetailFragment fragment;

    public GroceryProductAdapter(Context context,
                               List<Product> list,
                               GroceryDetailFragment fragment) {
        this.mContext = context;
        this.productsList = list;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null product list counts as zero rows.
        if (productsList == null) {
            return 0;
        } else {
            return productsList.size();
        }
    }

    @Override
    public Product getItem(int position) {
        return productsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        public AppCompatTextView productName;
        public AppCompatTextView productQuantity;
        public ImageView editProductQuantity;
        public ImageView enableButton;
        public ImageView deleteButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Captured by the listeners below, so each tap acts on the product shown when the row was
        // last bound.
        final Product item = getItem(position);

        // Verifica se o objeto view pode ser reutilizado.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Obtém um novo objeto view a partir do layout.
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_grocery_product, parent, false);

            // Cria uma nova instância da classe ViewHolder e atribui suas variáveis.
            viewHolder = new ViewHolder();
            viewHolder.productName = convertView.findViewById(R.id.productName);
            viewHolder.productQuantity = convertView.findViewById(R.id.productQuantity);
            viewHolder.editProductQuantity = convertView.findViewById(R.id.editProductQuantity);
            viewHolder.enableButton = convertView.findViewById(R.id.enableButton);
            viewHolder.deleteButton = convertView.findViewById(R.id.deleteButton);

            // Associa a nova instância da classe ViewHolder ao rótulo da view.
            convertView.setTag(viewHolder);
        }

        viewHolder.productName.setText(item.description);
        viewHolder.productQuantity.setText(item.quantity);
        // Listeners are reassigned on every bind because rows are recycled; if the old ones
        // stayed, a tap would edit or delete the product the view showed before.
        viewHolder.editProductQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.updateQuantity(item);
            }
        });
        viewHolder.enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The delete request names the product by its token and not by its row position.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.deleteRowRequest(item.token);
            }
        });

        return convertView;
    }

}
