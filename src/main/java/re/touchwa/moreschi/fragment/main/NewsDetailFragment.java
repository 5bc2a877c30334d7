/*
 * Shows one News item on a detail screen: the title goes into a multi-line collapsing toolbar, the
 * HTML body into a TWRWebView, and the detail image is loaded when its URL is not empty. The item
 * comes in through setArguments under "NEWS" and is saved back under the same key, so onCreateView
 * can take it from savedInstanceState when that bundle holds it. onCreateView then records an
 * observation and runs bindToolbar before bindView, because bindView sets the title on the
 * collapsingToolbarLayout field that bindToolbar fills.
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
import re.touchwa.moreschi.activity.main.NewsDetailActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.customclass.TWRAppBarLayout;
import re.touchwa.moreschi.customclass.TWRWebView;
import re.touchwa.moreschi.model.News;
import re.touchwa.moreschi.util.Router;

public class NewsDetailFragment extends TWRMainFragment {

    Context mContext;
    /**
     * Set by setArguments or restored from saved state; it must be non-null by onCreateView, which
     * reads its title outside any try.
     */
    News news;
    View rootView;

    CollapsingToolbarLayout collapsingToolbarLayout;
    Toolbar toolbar;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that setArguments reads, so a recreated fragment gets back the item it showed.
        outState.putSerializable("NEWS", news);
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // The bundle must not be null, because getSerializable is called on it directly.
        news = (News) bundle.getSerializable("NEWS");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        // A retained instance keeps news and mContext across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_news_detail, container, false);
        rootView = view;

        if (savedInstanceState != null) {
            // The saved value replaces news only when present; otherwise the value from
            // setArguments stays.
            if (savedInstanceState.get("NEWS") != null) {
                news = (News) savedInstanceState.getSerializable("NEWS");
            }
        }

        sendObservation("News", news.getTitle());

        // Both run in one try, so an exception in bindToolbar also skips bindView; the view is
        // still returned.
        try {
            bindToolbar();
            bindView();
        } catch (Exception err) {
            err.printStackTrace();
        }

        return view;
    }

    private void bindToolbar() {

        toolbar = rootView.findViewById(R.id.appToolbar);
        TWRAppBarLayout appBar = rootView.findViewById(R.id.appBar);
        collapsingToolbarLayout = rootView.findViewById(R.id.collapsingToolbarLayout);

        ((NewsDetailActivity) getActivity()).setSupportActionBar(toolbar);

        // Black is used when the setup lookup throws a JSONException.
        int color = Color.BLACK;
        try {
            JSONObject jsonObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            color = utils.calculateColorInBaseOfObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same color fills the collapsed toolbar and the status bar scrim so they match.
        collapsingToolbarLayout.setContentScrimColor(color);
        collapsingToolbarLayout.setStatusBarScrimColor(color);

        Drawable back = getResources().getDrawable(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationIcon(back);
        // The back arrow goes through the activity's own back handling rather than closing this
        // fragment directly.
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                }
        );

        setAppBarDrawableBackground(appBar);
    }

    private void bindView() {

        ImageView newsImage = rootView.findViewById(R.id.newsImage);
        TWRWebView twrWebView = rootView.findViewById(R.id.twrWebView);

        collapsingToolbarLayout.setTitle(news.getTitle());
        // The HTML text is loaded as data with no base URL and no history URL.
        twrWebView.loadDataWithBaseURL(null, news.getText(), "text/html; charset=UTF-8",  "ISO-8859-1", null);

        // An empty detail image URL skips loading; otherwise Router turns it into a full image URL
        // first.
        if (!news.getDetailImageUrl().equalsIgnoreCase("")) {
            setImageFromCacheOrLoad(newsImage, Router.getInstance(mContext).getImageUrl(news.getDetailImageUrl()));
        }
    }
}
