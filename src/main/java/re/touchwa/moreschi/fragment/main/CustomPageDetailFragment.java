/*
 * Displays a single News item that is passed as the serializable "NEWS" argument. onCreateView
 * inflates the news-detail layout, then sets up the collapsing toolbar and fills in the title,
 * HTML body and header image. bindToolbar must run before bindView, because bindView uses the
 * collapsingToolbarLayout field that bindToolbar assigns. An exception in either is only logged,
 * and the view is still returned.
 */
package re.touchwa.moreschi.fragment.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.main.CustomPageDetailActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.customclass.TWRAppBarLayout;
import re.touchwa.moreschi.customclass.TWRWebView;
import re.touchwa.moreschi.model.News;
import re.touchwa.moreschi.util.Router;

public class CustomPageDetailFragment extends TWRMainFragment {

    // ui references
    View rootView;
    Context mContext;
    News news;

    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbarLayout;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        // The item is read as soon as arguments are set, so args must be non-null and hold "NEWS"
        // before onCreateView runs.
        news = (News) args.getSerializable("NEWS");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //set All Variables
        mContext = getActivity();

        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_news_detail, container, false);

        rootView = view;

        try {
            bindToolbar();
            bindView();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void bindToolbar() {

        toolbar = rootView.findViewById(R.id.appToolbar);
        TWRAppBarLayout appBar = rootView.findViewById(R.id.appBar);

        collapsingToolbarLayout = rootView.findViewById(R.id.collapsingToolbarLayout);

        //set Toolbar
        ((CustomPageDetailActivity) getActivity()).setSupportActionBar(toolbar);

        // Black stays the scrim colour if the setup lookup throws a JSONException.
        int color = Color.BLACK;

        try {
            JSONObject colorObject =
                    utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");

            color = utils.calculateColorInBaseOfObject(colorObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        collapsingToolbarLayout.setContentScrimColor(color);
        collapsingToolbarLayout.setStatusBarScrimColor(color);

        //back arrow
        Drawable back = getResources().getDrawable(R.drawable.ic_arrow_back_white);

        toolbar.setNavigationIcon(back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getActivity().onBackPressed();
            }
        });

        setAppBarDrawableBackground(appBar);
    }

    private void bindView() {

        ImageView newsImage = rootView.findViewById(R.id.newsImage);
        TWRWebView twrWebView = rootView.findViewById(R.id.twrWebView);

        collapsingToolbarLayout.setTitle(news.getTitle());

        // With a null base URL, relative links in the HTML body resolve against about:blank.
        twrWebView.loadDataWithBaseURL(null, news.getText(), "text/html; charset=UTF-8", "ISO-8859-1", null);

        // An empty detail image path skips loading; a non-empty one is turned into a full URL by
        // Router before the image is loaded.
        if (!news.getDetailImageUrl().equalsIgnoreCase("")) {
            String url = Router.getInstance(mContext).getImageUrl(news.getDetailImageUrl());
            setImageFromCacheOrLoad(newsImage, url);
        }
    }
}
