/*
 * Shows loyalty programs from a Realm list as rows pairing each program code with its points
 * balance. getView inflates item_programs_list only when no recycled view is passed, keeps the two
 * text views in a ViewHolder tag, and rewrites both texts on every call. A null list is treated as
 * empty, so the adapter can be built before the programs are available.
 */
package re.touchwa.moreschi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import io.realm.RealmList;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.model.Program;

public class ProgramsAdapter extends BaseAdapter {

    RealmList<Program> programsList;
    Context mContext;
    private int textColor;

    public ProgramsAdapter(Context mContext, RealmList<Program> programsList, int textColor){
        this.mContext = mContext;
        this.programsList = programsList;
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        // A null Realm list gives zero rows, so getItem and getView are never called for it.
        if(programsList == null){
            return 0;
        }
        else {
            return programsList.size();
        }
    }

    @Override
    public Program getItem(int i) {
        // The list view only asks for positions from 0 to getCount() - 1, so this get stays in
        // range.
        return programsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        Program program = getItem(i);
        ViewHolder holder;

        if (convertView != null) {
            // A recycled row already carries its ViewHolder from the branch below, so no
            // findViewById lookups are repeated.
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_programs_list, viewGroup,false);
            holder = new ViewHolder();
            holder.programName = convertView.findViewById(R.id.programName);
            holder.programPoints = convertView.findViewById(R.id.programPoints);

            convertView.setTag(holder);
        }

        holder.programName.setText(program.getmProgramCode());
        // The balance is turned into a String first because setText(int) would treat the number as
        // a string resource id; a balance of 150 shows as "150".
        holder.programPoints.setText(Integer.toString(program.getPointsBalance()));

        return convertView;
    }

    static class ViewHolder {
        public AppCompatTextView programName;
        public AppCompatTextView programPoints;
    }
}
