/*
 * Feeds a list view with news rows, each showing a title on a translucent colored bar above an
 * image fetched through an ImageLoader. The constructor stores the list, the color helper and the
 * title color, then creates the loader, so the loader exists before any row is bound. getView
 * inflates a row only when the list view offers no recycled one, keeps its child views in a
 * ViewHolder stored as the view's tag, and rebinds the title and image on every call. The row's
 * list image URL goes through Router to build the address passed to setImageFromCacheOrLoad.
 */
package re.touchwa.moreschi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.cache.ImageLoader;
import re.touchwa.moreschi.model.News;
import re.touchwa.moreschi.util.Router;
import re.touchwa.moreschi.util.Utils;

public class NewsListAdapter extends BaseAdapter {

    /**
     * The empty list here is replaced by the constructor argument, which may be null; getCount
     * treats null as an empty list.
     */
    List<News> newsList= new ArrayList<>();
    protected ImageLoader mImageLoader;
    Context mContext;
    Utils utils;
    private int textColor;

    public NewsListAdapter(Context context, List<News> list, Utils utils, int textColor){
        this.mContext = context;
        this.newsList = list;
        this.utils = utils;
        this.textColor = textColor;
        setImageLoader();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of a NullPointerException, so the adapter can be
        // attached before any news is loaded.
        if(newsList == null){
            return 0;
        }
        else {
            return newsList.size();
        }
    }

    @Override
    public News getItem(int i) {
        return newsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final News news = getItem(i);
        ViewHolder holder;

        if(view != null){
            holder = (ViewHolder) view.getTag();
        }
        else {
            // Colors are applied only when a row is first inflated; recycled rows keep what was
            // set here, so each bind only has to set the image and title.
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_news_item,viewGroup,false);
            holder = new ViewHolder();
            holder.newsImage = view.findViewById(R.id.newsImage);
            holder.newsTitle = view.findViewById(R.id.newsTitle);
            holder.titleContainer = view.findViewById(R.id.titleContainer);
            // Colors settings
            holder.newsTitle.setTextColor(this.textColor);
            int newsTitleBackgroundColor  = utils.getParsedColorByCode("background");
            // Alpha 78 out of 255 makes the parsed background color about 31% opaque on the title
            // bar.
            holder.titleContainer.setBackgroundColor(ColorUtils.setAlphaComponent(newsTitleBackgroundColor,78) );
            view.setTag(holder);
        }

        // Rows with an empty list image URL skip loading and clear the recycled row's image.
        if(!news.getListImageUrl().equalsIgnoreCase("")) {
            setImageFromCacheOrLoad(holder.newsImage,Router.getInstance(mContext).getImageUrl(news.getListImageUrl()));
        } else {
            holder.newsImage.setImageDrawable(null);
        }

        holder.newsTitle.setText(news.getTitle());

        return view;
    }

    static class ViewHolder{
        public ImageView newsImage;
        public TextView newsTitle;
        public RelativeLayout titleContainer;
    }

    /**
     * Called once from the constructor, so mImageLoader is never null when getView runs.
     */
    protected void setImageLoader(){
        mImageLoader  = new ImageLoader(mContext);
    }

    /**
     * Rejects both an empty URL and the literal text "null" (in any letter case), leaving the
     * image view untouched; getView has already cleared images only for rows whose raw list URL is
     * empty.
     */
    protected void setImageFromCacheOrLoad(ImageView imageView, String imageUrl){
        if(!imageUrl.equalsIgnoreCase("null") && !imageUrl.isEmpty()) {
            mImageLoader.displayImage(imageUrl, imageView);
        }
    }
}
