/*
 * Shows one promotion, held in a News object, on a detail screen: the title goes into a collapsing
 * toolbar, the HTML body into a TWRWebView, and the detail image loads when its URL is not empty.
 * The item is set only by setArguments under "PROMOTION"; nothing is written to saved state, so
 * the retained instance keeps it across configuration changes. Binding happens in onViewCreated:
 * bindToolbar runs before bindView because bindView sets the title on the toolbar layout that
 * bindToolbar finds.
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
import re.touchwa.moreschi.activity.main.PromotionDetailActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.customclass.TWRAppBarLayout;
import re.touchwa.moreschi.customclass.TWRWebView;
import re.touchwa.moreschi.model.News;
import re.touchwa.moreschi.util.Router;

public class PromotionDetailFragment extends TWRMainFragment {

    Context mContext;
    /**
     * Must be set before onViewCreated, which reads its title outside the try.
     */
    News news;
    View rootView;

    CollapsingToolbarLayout collapsingToolbarLayout;
    Toolbar toolbar;

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // The bundle must not be null, because getSerializable is called on it directly.
        news = (News) bundle.getSerializable("PROMOTION");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        // Keeps news across configuration changes, since there is no saved-state copy.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_promotion_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sendObservation("Promotion", news.getTitle());

        // Stored before binding, because both bind methods look up their views from it.
        rootView = view;

        // Both run in one try, so an exception in bindToolbar also skips bindView.
        try {
            bindToolbar();
            bindView();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private void bindToolbar() {

        toolbar = rootView.findViewById(R.id.appToolbar);
        TWRAppBarLayout appBar = rootView.findViewById(R.id.appBar);
        collapsingToolbarLayout = rootView.findViewById(R.id.collapsingToolbarLayout);

        ((PromotionDetailActivity) getActivity()).setSupportActionBar(toolbar);

        // Black is used when the setup lookup throws a JSONException.
        int color = Color.BLACK;
        try {
            JSONObject jsonObject = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            color = utils.calculateColorInBaseOfObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The collapsed toolbar and the status bar get the same color.
        collapsingToolbarLayout.setContentScrimColor(color);
        collapsingToolbarLayout.setStatusBarScrimColor(color);

        Drawable back = getResources().getDrawable(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationIcon(back);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back goes through the activity's own back handling.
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

        // An empty detail image URL skips loading; otherwise Router builds the full image URL.
        if (!news.getDetailImageUrl().equalsIgnoreCase("")) {
            setImageFromCacheOrLoad(newsImage, Router.getInstance(mContext).getImageUrl(news.getDetailImageUrl()));
        }
    }
}
