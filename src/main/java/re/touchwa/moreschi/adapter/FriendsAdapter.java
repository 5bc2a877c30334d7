/*
 * Binds a list of friends to rows showing a profile photo, name, rank and points, and reuses each
 * row's view holder when the list recycles it. The photo URL is built by formatting a string
 * resource with the friend's Facebook id and is handed to the adapter's own ImageLoader. The rank
 * is the row index plus one. One flag set at construction decides whether rank and points appear,
 * and it applies to all rows.
 */
package re.touchwa.moreschi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.cache.ImageLoader;
import re.touchwa.moreschi.model.Friend;

public class FriendsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Friend> list;
    private Boolean showPoints;
    /**
     * Defaults to black, but the constructor always overwrites it with the caller's color.
     */
    private int textColor = Color.BLACK;
    private ImageLoader imageLoader;

    public FriendsAdapter(Context context,
                          ArrayList<Friend> list,
                          Boolean showPoints,
                          int textColor) {
        this.mContext = context;
        this.list = list;
        this.showPoints = showPoints;
        imageLoader=new ImageLoader(mContext);
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        // There is no null check here, so the list passed to the constructor must not be null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        public CircleImageView image;
        public TextView position;
        public TextView name;
        public TextView points;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        Friend item = (Friend) getItem(position);

        // Verifica se o objeto view pode ser reutilizado.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Obtém um novo objeto view a partir do layout.
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_friend_item, parent, false);

            // Cria uma nova instância da classe ViewHolder e atribui suas variáveis.
            viewHolder = new ViewHolder();
            viewHolder.image = convertView.findViewById(R.id.friendImage);
            viewHolder.position = convertView.findViewById(R.id.position);
            viewHolder.name = convertView.findViewById(R.id.friendName);
            viewHolder.points = convertView.findViewById(R.id.friendPoints);

            // Colors are set only when a row is first inflated: textColor never changes after
            // construction, so a recycled row already carries it.
            viewHolder.position.setTextColor(textColor);
            viewHolder.name.setTextColor(textColor);
            viewHolder.points.setTextColor(textColor);

            // Associa a nova instância da classe ViewHolder ao rótulo da view.
            convertView.setTag(viewHolder);
        }

        imageLoader.displayImageCompleteUrl(
                String.format(mContext.getString(R.string.facebook_image),
                        item.getFacebookid()),
                viewHolder.image);

        viewHolder.name.setText(item.getName());
        viewHolder.points.setText(
                String.format(
                        mContext.getString(R.string.FRIENDS_ranking_points),
                        String.valueOf(item.getPoints())));
        // Rank is one-based, so the first row (position 0) shows "1".
        viewHolder.position.setText(String.valueOf(position + 1));

        // showPoints is unboxed here, so it must not be null. Points turn INVISIBLE and keep their
        // space, while the rank turns GONE and frees its width for the name.
        if (this.showPoints) {
            viewHolder.points.setVisibility(View.VISIBLE);
            viewHolder.position.setVisibility(View.VISIBLE);
        } else {
            viewHolder.points.setVisibility(View.INVISIBLE);
            viewHolder.position.setVisibility(View.GONE);
        }

        return convertView;
    }

}
