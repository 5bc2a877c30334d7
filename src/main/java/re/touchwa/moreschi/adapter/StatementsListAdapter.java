/*
 * Shows points statements from a Realm list, one row per statement with signed points, date and
 * store. getView inflates list_statement_item only when no recycled view is passed, applies the
 * text color to all three fields once at that moment, and rebinds the texts on every call. Each
 * bind falls back to the operation description when the store name is empty and prefixes a plus
 * sign to non-negative points.
 */
package re.touchwa.moreschi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.realm.RealmList;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.model.Statement;
import re.touchwa.moreschi.util.Utils;

public class StatementsListAdapter extends BaseAdapter {

    /**
     * The empty list is replaced by the constructor argument; a null argument is handled by
     * getCount.
     */
    RealmList<Statement> statementList = new RealmList<>();
    Context mContext;
    int textColor = Color.BLACK;

    public StatementsListAdapter(Context context, RealmList<Statement> statementList, int textColor) {
        this.mContext = context;
        this.statementList = statementList;
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        // A null statement list shows no rows instead of throwing.
        if (statementList == null) return 0;
        else return statementList.size();
    }

    @Override
    public Statement getItem(int i) {
        return statementList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        final Statement statement = this.getItem(i);

        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_statement_item, viewGroup, false);
            holder = new ViewHolder();
            holder.statementPoints = convertView.findViewById(R.id.statementPoints);
            holder.statementDate = convertView.findViewById(R.id.statementDate);
            holder.statementStore = convertView.findViewById(R.id.statementStore);

            // Colors are set only on first inflation; recycled rows keep them.
            holder.statementPoints.setTextColor(textColor);
            holder.statementDate.setTextColor(textColor);
            holder.statementStore.setTextColor(textColor);

            convertView.setTag(holder);
        }

        String storeName = statement.getStore();
        // An empty store name, in any letter case check, is replaced by the operation description,
        // so a statement without a store shows what the operation was.
        if(storeName.equalsIgnoreCase("")) storeName = statement.getOperationDescription();

        // Points are a string, and a minus sign anywhere marks them negative: "-20" shows "-20",
        // "20" shows "+20" and "0" shows "+0".
        String calculatedText = statement.getPoints().contains("-") ? "" : "+";

        holder.statementPoints.setText(String.format("%1$s%2$s",calculatedText, statement.getPoints()));
        // The date uses dashes, day first, unlike the slashes used for purchases.
        holder.statementDate.setText(Utils.formatDateFromStringByFormat(statement.getWhen(),"dd-MM-yyyy"));
        holder.statementStore.setText(storeName);

        return convertView;
    }

    static class ViewHolder {
        public TextView statementPoints;
        public TextView statementDate;
        public TextView statementStore;
    }
}
