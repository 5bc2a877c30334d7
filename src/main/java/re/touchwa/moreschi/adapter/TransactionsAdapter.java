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
import re.touchwa.moreschi.model.Transaction;
import re.touchwa.moreschi.util.Utils;

/**
 * List adapter for the transactions of a gift card: date, store and the amount taken from or
 * added to the card.
 */
public class TransactionsAdapter extends BaseAdapter {

    ArrayList<Transaction> transactionList = new ArrayList<>();
    Context mContext;
    Utils utils;
    int textColor = Color.BLACK;

    public TransactionsAdapter(Context context, ArrayList<Transaction> transactionList, Utils utils, int textColor) {
        this.mContext = context;
        this.transactionList = transactionList;
        this.utils = utils;
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (transactionList == null) return 0;
        else return transactionList.size();
    }

    @Override
    public Transaction getItem(int i) {
        return transactionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        final Transaction transaction = this.getItem(i);

        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_transaction_item, viewGroup, false);
            holder = new ViewHolder();
            holder.transactionAmount = convertView.findViewById(R.id.transactionAmount);
            holder.transactionDate = convertView.findViewById(R.id.transactionDate);
            holder.transactionStore = convertView.findViewById(R.id.transactionStore);

            // The colors are the same for all rows, so they are set only when a row is inflated.
            // The amount takes the setup "background" color, like the card's credit above the list.
            holder.transactionAmount.setTextColor(utils.getParsedColorByCode("background"));
            holder.transactionDate.setTextColor(textColor);
            holder.transactionStore.setTextColor(textColor);

            convertView.setTag(holder);
        }

        String storeName = transaction.getStore();
        // Transactions with no store name show their product instead.
        if (storeName.equalsIgnoreCase("")) storeName = transaction.getProduct();

        // The gift card amount with its currency, e.g. 10 and "EUR" give "10 EUR".
        holder.transactionAmount.setText(String.format("%1$s %2$s", String.valueOf(transaction.getGiftamount()), transaction.getGiftcurrency()));
        // Dates are shown as day-month-year with dashes.
        holder.transactionDate.setText(Utils.formatDateFromStringByFormat(transaction.getWhen(), "dd-MM-yyyy"));
        holder.transactionStore.setText(storeName);

        return convertView;
    }

    static class ViewHolder {
        public TextView transactionAmount;
        public TextView transactionDate;
        public TextView transactionStore;
    }
}
