/*
 * Lists news items and refreshes them from the server. onViewCreated first shows the list cached
 * on TWRApplication, then onPrepareData builds one "LoyaltyApp_GetContents" request and hands it
 * to a new TWRAsyncTask, passing this fragment as the Closure; exec then reads mError and
 * finalValue from that task. On success bindView(view, task) replaces the list, builds a new
 * adapter and writes the list back to the application cache; on error the old list stays.
 * Pull-to-refresh sends the same request again, and a tapped row goes to the host activity through
 * Callbacks.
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
import android.widget.Toast;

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

public class NewsFragment extends TWRMainFragment implements Closure {

    Context mContext;
    View rootView;
    NewsListAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;

    TWRAsyncTask asyncTask;
    List<News> newsList = new ArrayList<>();
    /**
     * Replaced by setArguments; getString returns null when the key is missing.
     */
    String contentToken = "";
    /**
     * Read in onCreate for the toolbar title, so setArguments has to run before onCreate.
     */
    String mTitle = "";

    /**
     * The host activity must implement this; onAttach enforces it.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void showNewsDetail(News news, View view);
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        contentToken = bundle.getString("contentToken");
        mTitle = bundle.getString("title");
    }

    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void showNewsDetail(News category, View view) {}
    };

    private Callbacks mCallbacks = sCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        ((TWRMainActivity) getActivity()).setToolbarTitle(mTitle);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast at attach time rather than at the first row tap.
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
        // Drops the reference to the old activity once detached.
        mCallbacks = sCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_news, container, false);
        rootView = view;

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // The refresh spinner cycles through these four colors.
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.material_yellow_600,
                R.color.colorAccent,
                R.color.material_pink_600);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sendObservation("NewsList", "NewsList");

        // Clearing and refilling keeps the same newsList instance that the adapter and the
        // application cache share.
        newsList.clear();
        newsList.addAll(((TWRApplication) getActivity().getApplication()).getNewsArrayList());

        try {
            bindView(view);
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            // In the finally block, the server request is sent even when binding the cached list
            // fails.
            try {
                onPrepareData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindView(final View view) {

        final ListView listView = view.findViewById(R.id.listView);

        adapter = new NewsListAdapter(mContext, newsList, utils, setupTextColor);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The listener reads the adapter field, so it also serves the adapter of a later refresh.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                View newsImage = view.findViewById(R.id.newsImage);
                // The tapped row's image view is passed along with the item; it is null if the row
                // has no view with that id.
                mCallbacks.showNewsDetail(adapter.getItem(position), newsImage);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Each refresh replaces the asyncTask field, so exec reads the most recent task.
                onPrepareData();
            }
        });
    }

    private void bindView(final View view, TWRAsyncTask asyncTask) {

        try {
            // Any exception from the toast or the spinner is ignored so the update below still
            // runs; the toast shows even when the result turns out empty.
            Toast.makeText(getActivity(), getString(R.string.NEWS_updated), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception err) {}

        final ListView listView = view.findViewById(R.id.listView);

        ArrayList<News> arrayList = (ArrayList) asyncTask.finalValue;
        // An empty result returns early, leaving the shown list and the application cache as they
        // were.
        if (arrayList.size() <= 0) return;

        newsList.clear();
        newsList.addAll((ArrayList) asyncTask.finalValue);

        // A new adapter on each update; the click listener reads the adapter field, so it uses
        // this one.
        adapter = new NewsListAdapter(mContext, newsList, utils, setupTextColor);
        listView.setAdapter(adapter);

        // Afterwards the same newsList instance is stored on the application, where onViewCreated
        // reads it next time.
        adapter.notifyDataSetChanged();

        ((TWRApplication) getActivity().getApplication()).setNewsArrayList(newsList);
    }

    private void onPrepareData() {

        ArrayList<Request> requests = new ArrayList<Request>();

        // Parameter order is content type, contentToken, then the user's token; SessionManager
        // must already hold a user.
        ArrayList<String> paramsNews = new ArrayList<String>();
        paramsNews.add("News");
        paramsNews.add(contentToken);
        paramsNews.add(SessionManager.getUser().getmToken());
        Request requestNews = new Request("LoyaltyApp_GetContents", paramsNews);
        requestNews.setContentType("News");
        requests.add(requestNews);

        // Kept in a field because exec receives only an Object and reads mError and finalValue
        // from the task.
        asyncTask = new TWRAsyncTask(getActivity(), requests, this);
    }

    @Override
    public void exec(Object object) {

        // On error the current list stays as it is and the spinner stops.
        if (asyncTask.mError) {
            // On error the spinner stops and the current list stays on screen.
            swipeRefreshLayout.setRefreshing(false);

            ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));

        } else {

            // rootView is the view inflated in onCreateView, so the update targets the list
            // currently shown.
            bindView(rootView, asyncTask);
        }
    }
}
