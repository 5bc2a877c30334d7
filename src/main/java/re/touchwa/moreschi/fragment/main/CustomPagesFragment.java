/*
 * Lists custom content pages, held as News objects, for the content token given in the arguments.
 * It starts from the list cached in the application, then requests "LoyaltyApp_GetContents" for
 * type "CustomPages" with that token and the user's token. Swipe-to-refresh repeats the same
 * request. exec either shows an error and keeps the current list, or replaces the list, the
 * adapter and the application cache. Taps pass the item and its row image view to the host through
 * Callbacks; while detached, a no-op instance receives them.
 */
package re.touchwa.moreschi.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.adapter.NewsListAdapter;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.News;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;

public class CustomPagesFragment extends TWRMainFragment implements Closure {

    public interface Callbacks {
        void showCustomPageDetail(News news, View imageView);
    }

    private static Callbacks sCallbacks = new Callbacks() {

        @Override
        public void showCustomPageDetail(News news, View imageView) {

        }
    };

    NewsListAdapter adapter;
    List<News> newsList;

    View rootView;
    TWRAsyncTask asyncTask;
    Context mContext;

    /**
     * Starts as an empty string and is replaced in setArguments; Bundle.getString gives null if
     * the "contentToken" key is absent.
     */
    String contentToken;

    private Callbacks mCallbacks;
    SwipeRefreshLayout swipeRefreshLayout;

    public CustomPagesFragment() {
        newsList = new ArrayList<>();
        contentToken = "";
        mCallbacks = sCallbacks;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        contentToken = args.getString("contentToken");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setAllVariables
        mContext = getActivity();

        ((TWRMainActivity) getActivity()).setToolbarTitle("");

        setRetainInstance(true);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host without Callbacks fails at attach time with IllegalStateException.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
        // A retained instance takes the new activity after a configuration change.
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_news, container, false);

        rootView = view;
        // Kept as a field so bindView and the error branch of exec can stop the refresh spinner.
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary, R.color.material_yellow_600,
                R.color.colorAccent, R.color.material_pink_600);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The retained instance keeps newsList across view recreation, so it is cleared before the
        // cached pages are added again.
        newsList.clear();

        //getNews from Application
        newsList.addAll(((TWRApplication) getActivity().getApplication()).getCustomPagesArrayList());

        try {
            bindView(view);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //always request fresh data
            try {
                onPrepareData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Place Data */
    private void bindView(View view) {
        ListView listView = view.findViewById(R.id.listView);

        adapter = new NewsListAdapter(mContext, newsList, utils, setupTextColor);
        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // The listener reads the adapter field, so it also serves the adapter of a later refresh.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The image view of the tapped row is looked up in the row itself and passed to
                // the host along with the item.
                View newsImage = view.findViewById(R.id.newsImage);
                mCallbacks.showCustomPageDetail(adapter.getItem(position), newsImage);
            }
        });

        // Each pull builds a new task and replaces the asyncTask field; the spinner is stopped
        // later by exec or by bindView.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPrepareData();
            }
        });
    }

    private void bindView(View view, TWRAsyncTask asyncTask) {
        // The spinner is stopped first, so it also ends when the result is empty and the method
        // returns early.
        try {
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
        }

        ListView listView = view.findViewById(R.id.listView);
        ArrayList<News> list = (ArrayList<News>) asyncTask.finalValue;

        // An empty result leaves the list, the adapter and the application cache as they were.
        if (list.size() <= 0) {
            return;
        }

        // Example: 4 pages returned means newsList is cleared and refilled with those 4, a new
        // adapter is set, and the application cache is replaced so the next onViewCreated starts
        // with them.
        newsList.clear();
        newsList.addAll((ArrayList<News>) asyncTask.finalValue);

        adapter = new NewsListAdapter(mContext, newsList, utils, setupTextColor);
        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        //set Application custom pages list
        ((TWRApplication) getActivity().getApplication()).setCustomPagesArrayList(newsList);

    }

    /**
     * Parameters are sent in a fixed order: content type "CustomPages", the content token, then
     * the session user's token. The request's content type is set to the same value.
     */
    private void onPrepareData() {

        //prepareContent for query
        ArrayList<Request> request_array = new ArrayList<>();

        ArrayList<String> params = new ArrayList<>();
        params.add("CustomPages");
        params.add(contentToken);
        params.add(SessionManager.getUser().getmToken());

        Request request = new Request("LoyaltyApp_GetContents", params);
        request.setContentType("CustomPages");

        request_array.add(request);

        asyncTask = new TWRAsyncTask(getActivity(), request_array, this);
    }

    @Override
    public void exec(Object result) {

        // On error the current list is kept, the spinner stopped and an error message shown.
        if (asyncTask.mError) {
            swipeRefreshLayout.setRefreshing(false);
            String message = getString(R.string.errorMainContent);
            ((TWRMainActivity) getActivity()).showError(getActivity(), message);
        } else {
            //update List with FinalValue
            bindView(rootView, asyncTask);
        }
    }
}
