/*
 * Shows grocery lists as rows that hold the list name, drawn in a color the caller chooses, and a
 * continue icon. Rows are recycled through a view holder kept in the view tag. Each bind sets the
 * name, the color and a fresh click listener for the list the row now shows.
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
import re.touchwa.moreschi.model.Grocery;
import re.touchwa.moreschi.util.TWRLog;

public class GroceryListsAdapter extends BaseAdapter {

    Context mContext;
    private int textColor;
    List<Grocery> groceryLists = new ArrayList<Grocery>();

    public GroceryListsAdapter(Context context,
                               List<Grocery> list,
                               int textColor) {
        this.mContext = context;
        this.groceryLists = list;
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view shows no rows instead of failing.
        if (groceryLists == null) {
            return 0;
        } else {
            return groceryLists.size();
        }
    }

    @Override
    public Grocery getItem(int position) {
        return groceryLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        public AppCompatTextView groceryName;
        public ImageView groceryContinue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Declared final so the click listener below can capture the list shown in this row.
        final Grocery item = getItem(position);

        // Verifica se o objeto view pode ser reutilizado.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Obtém um novo objeto view a partir do layout.
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_grocery_lists, parent, false);

            // Cria uma nova instância da classe ViewHolder e atribui suas variáveis.
            viewHolder = new ViewHolder();
            viewHolder.groceryContinue = convertView.findViewById(R.id.groceryContinue);
            viewHolder.groceryName = convertView.findViewById(R.id.groceryName);

            // Associa a nova instância da classe ViewHolder ao rótulo da view.
            convertView.setTag(viewHolder);
        }

        viewHolder.groceryName.setText(item.name);
        viewHolder.groceryName.setTextColor(textColor);
        // A new listener replaces the old one on each bind, so a recycled row logs the list it now
        // shows and not the one it showed before. The tap only writes the list's name and id to
        // the log.
        viewHolder.groceryContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TWRLog.d("Clicked item " + item.name + " with id: " + item.id);
            }
        });

        return convertView;
    }

}
