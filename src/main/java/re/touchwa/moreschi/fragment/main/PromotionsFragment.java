/*
 * Shows promotions as pages in a ViewPager with a circle indicator. onViewCreated first binds the
 * list cached on TWRApplication, then onPrepareData sends a "LoyaltyApp_GetContents" request for
 * "Promotion" through a new TWRAsyncTask, with this fragment as the Closure. exec always passes
 * the task to bindView(view, task), which keeps the current pages when finalValue is null and
 * otherwise replaces the list, rebuilds the pager and stores the list back on the application. The
 * indicator is hidden when there are fewer than two pages.
 */
package re.touchwa.moreschi.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.adapter.PromotionsPagerAdapter;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.customclass.CirclePageIndicator;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.News;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;

public class PromotionsFragment extends TWRMainFragment implements Closure {

    Context mContext;
    View rootView;
    PromotionsPagerAdapter adapter;
    TWRAsyncTask asyncTask;
    /**
     * Null until setArguments runs, and then sent as the second request parameter.
     */
    String contentToken;

    List<News> promotionList = new ArrayList<>();

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        contentToken = bundle.getString("contentToken");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        ((TWRMainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.TAB_promotions));
        // A retained instance keeps promotionList and contentToken across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_promotions, container, false);
        rootView = view;
        // A retained instance takes the new activity after a configuration change.
        mContext = getActivity();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sendObservation("PromotionList", "PromotionList");

        promotionList.clear();
        // Clearing and refilling keeps the same list instance that the adapter and the cache
        // share.
        promotionList.addAll(((TWRApplication) getActivity().getApplication()).getPromotionArrayList());

        try {
            bindView(view);
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            // In the finally block, the request is sent even when binding the cached list fails.
            try {
                onPrepareData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindView(final View view) {

        ViewPager viewPager = view.findViewById(R.id.viewPager);
        CirclePageIndicator circleIndicator = view.findViewById(R.id.circleIndicator);

        // The adapter gets the child fragment manager, which places whatever fragments it creates
        // under this fragment.
        adapter = new PromotionsPagerAdapter(getChildFragmentManager(), mContext, promotionList);
        viewPager.setAdapter(adapter);
        circleIndicator.setViewPager(viewPager);
        // The limit equals the page count, for example 5 promotions gives 5, so every page stays
        // created.
        viewPager.setOffscreenPageLimit(promotionList.size());

        // With 0 or 1 pages there is nothing to step through, so the indicator is hidden; 2 or
        // more shows it.
        if (promotionList.size() <= 1) {
            circleIndicator.setVisibility(View.GONE);
        } else {
            circleIndicator.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    private void bindView(final View view, TWRAsyncTask asyncTask) {

        ViewPager viewPager = view.findViewById(R.id.viewPager);
        CirclePageIndicator circleIndicator = view.findViewById(R.id.circleIndicator);

        // A failed request (no result) keeps the promotions shown and cached.
        if (asyncTask.finalValue == null) return;

        // A non-null empty result does clear the pages, so an empty list is shown and cached.
        promotionList.clear();
        promotionList.addAll((ArrayList) asyncTask.finalValue);

        // The pager gets a new adapter bound to the refilled list, and the indicator is attached
        // to it again.
        adapter = new PromotionsPagerAdapter(getChildFragmentManager(), mContext, promotionList);
        viewPager.setAdapter(adapter);
        circleIndicator.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(promotionList.size());

        if (promotionList.size() <= 1) {
            circleIndicator.setVisibility(View.GONE);
        } else {
            circleIndicator.setVisibility(View.VISIBLE);
        }
        // Afterwards the same promotionList instance is stored on the application, where
        // onViewCreated reads it next time.
        adapter.notifyDataSetChanged();

        ((TWRApplication) getActivity().getApplication()).setPromotionArrayList(promotionList);
    }

    private void onPrepareData() {

        ArrayList<Request> requests = new ArrayList<Request>();

        ArrayList<String> paramsNews = new ArrayList<String>();
        // Parameter order is content type, contentToken, then the user's token; SessionManager
        // must already hold a user.
        paramsNews.add("Promotion");
        paramsNews.add(contentToken);
        paramsNews.add(SessionManager.getUser().getmToken());
        Request requestNews = new Request("LoyaltyApp_GetContents", paramsNews);
        requestNews.setContentType("Promotion");
        requests.add(requestNews);

        // Kept in a field, because exec gets the result only through the task.
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    @Override
    public void exec(Object object) {

        // There is no mError check here; bindView keeps the current promotions on a null
        // finalValue.
        bindView(rootView, asyncTask);
    }
}
