/*
 * Shows a swipeable set of main pages with a page indicator and a continue button, and tells the
 * hosting activity when the user moves past them. The page list arrives through setArguments; when
 * it is missing or empty, onViewCreated builds a LoyaltyApp_GetContents request, and exec later
 * puts the fetched list into a new adapter via refreshView. The host must implement Callbacks,
 * which onAttach checks, and onDetach restores a no-op callback. An optional deep message from the
 * arguments is shown as a success or error snackbar each time the view is built.
 */
package re.touchwa.moreschi.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.adapter.MainPagerAdapter;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.customclass.CirclePageIndicator;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.MainPage;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.Utils;

public class MainFragment extends TWRMainFragment implements Closure {

    /**
     * No-op fallback used while no activity is attached, so mCallbacks is never null and a click
     * after detaching does nothing.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void onContinue() {
        }
    };
    /**
     * Pages to display; setArguments and refreshView replace this list, and it may be null until
     * onViewCreated turns null into an empty list.
     */
    ArrayList<MainPage> mainPages = new ArrayList<>();
    MainPagerAdapter adapter;
    ViewPager viewPager;
    CirclePageIndicator circleIndicator;
    CardView continueButton;
    Context mContext;
    Utils utils;
    /**
     * Holds the content request started in onViewCreated; exec and refreshView read its mError and
     * finalValue.
     */
    TWRAsyncTask asyncTask;
    String deepMessage;
    /**
     * Picks the success colour and icon when true and the error ones when false for the deep
     * message snackbar.
     */
    boolean deepMessageStatus;
    //**** Activity Callback *** ///
    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified when the
     * user continues past the main pages.
     */
    public interface Callbacks {
        /**
         * Callback for when the continue button has been pressed.
         */
        public void onContinue();
    }
    private Callbacks mCallbacks = sCallbacks;

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // A bundle without MainPageList leaves mainPages null, which onViewCreated later handles.
        mainPages = (ArrayList<MainPage>) bundle.getSerializable("MainPageList");
        deepMessage = bundle.getString("DEEP_MESSAGE", "");
        deepMessageStatus = bundle.getBoolean("DEEP_MESSAGE_STATUS", false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
        // The retained instance is attached to each new activity; its adapters take this context.
        mContext = activity.getBaseContext();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();
        utils = Utils.getInstance(mContext);
        // Retained across configuration changes, so fields such as mainPages and asyncTask survive
        // activity recreation and onCreate is not run again for the new activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main, container, false);
        //Bind view items with xml elements
        viewPager = view.findViewById(R.id.viewPager);
        circleIndicator = view.findViewById(R.id.circleIndicator);
        continueButton = view.findViewById(R.id.continueButton);
        //Set content into fragment
        adapter = new MainPagerAdapter(getChildFragmentManager(), mainPages, mContext);
        viewPager.setAdapter(adapter);
        // Keeps every page alive off screen, so with n pages the limit is n and swiping never
        // rebuilds a page.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        circleIndicator.setViewPager(viewPager);
        // A single page needs no indicator; a null list skips this check and leaves the indicator
        // visible until refreshView decides.
        if (mainPages != null && mainPages.size() <= 1) {
            circleIndicator.setVisibility(View.GONE);
        }

        utils.setButtonBackgroundColor(continueButton, "button", "buttonText");

        //*** Manage Button Actions *** //
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // continue on splash
                mCallbacks.onContinue();
            }
        });

        if(!TextUtils.isEmpty(deepMessage)){
            // An empty deep message, the default from setArguments, shows no snackbar.
            Utils.createSnackBar(getActivity(), deepMessage, Snackbar.LENGTH_LONG, deepMessageStatus ? getResources().getColor(R.color.notification_background_success) : getResources().getColor(R.color.notification_background_error), deepMessageStatus ? R.drawable.notification_icon_success : R.drawable.notification_icon_error);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns a null list into an empty one so the size checks here and in refreshView do not
        // throw.
        if (mainPages == null) {
            mainPages = new ArrayList<>();
        }

        // With no pages, main pages are fetched from the server; the parameters are the content
        // type followed by two empty strings.
        if (mainPages.size() == 0) {
            ArrayList<Request> requests = new ArrayList<>();

            ArrayList<String> paramsContent = new ArrayList<>();
            paramsContent.add("MainPage");
            paramsContent.add("");
            paramsContent.add("");
            Request request = new Request("LoyaltyApp_GetContents", paramsContent);
            request.setContentType("MainPage");
            requests.add(request);

            // This fragment is passed as the Closure, so the task's outcome is handled in exec.
            asyncTask = new TWRAsyncTask(getActivity(), requests, this);

        } else {
            // Pages were already supplied, so the adapter is rebuilt without reading the task.
            refreshView(false);
        }
    }

    /**
     * With reload true the list comes from asyncTask.finalValue, and with false the current
     * mainPages is kept. A fresh adapter is then set and the page count decides: 0 pages moves on
     * at once, 1 hides the indicator, and 2 or more show it.
     */
    private void refreshView(Boolean reload) {
        if (reload) {
            mainPages = (ArrayList<MainPage>) asyncTask.finalValue;
        }
        adapter = new MainPagerAdapter(getChildFragmentManager(), mainPages, mContext);
        viewPager.setAdapter(adapter);
        circleIndicator.setViewPager(viewPager);
        if (mainPages.size() == 0) {
            // performClick runs the listener set in onCreateView, so an empty result behaves as if
            // the user pressed continue.
            continueButton.performClick();
        } else if (mainPages.size() == 1) {
            circleIndicator.setVisibility(View.GONE);
        } else {
            circleIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs when the content request finishes. An error only adds an error message, and finalValue
     * still decides the outcome: a non-null list is shown, while null moves on as if continue were
     * pressed.
     */
    @Override
    public void exec(Object result) {
        // Show error if exist
        if (asyncTask.mError) {
            ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
        }

        // Finished
        if (asyncTask.finalValue != null) {
            refreshView(true);
        } else {
            continueButton.performClick();
        }
    }
}
