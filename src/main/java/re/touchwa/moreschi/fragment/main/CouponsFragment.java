/*
 * Shows the user's coupons in a list. On view creation it first fills the list from the coupons
 * cached in the application object, then builds a TWRAsyncTask for a "LoyaltyApp_GetCoupons"
 * request, passing this fragment as its Closure. When exec runs without an error on that task, the
 * second bindView either replaces the list contents, rebuilds the adapter and writes the list back
 * to the application cache, or shows a no-coupons message when the result is empty. Item taps and
 * the add-coupon menu action go to the host activity through Callbacks. While no activity is
 * attached, a no-op instance receives them.
 */
package re.touchwa.moreschi.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.TWRApplication;
import re.touchwa.moreschi.adapter.CouponsListAdapter;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.customclass.TWRTextView;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Coupon;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;

public class CouponsFragment extends TWRMainFragment implements Closure {

    public interface Callbacks {
        void showCouponDetails(Coupon coupon);
        void addCoupon();
    }

    /**
     * Shared no-op Callbacks, used before onAttach and after onDetach, so taps or menu actions
     * while detached call nothing instead of a stale activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void showCouponDetails(Coupon coupon) {
        }
        @Override
        public void addCoupon() {
        }
    };

    CouponsListAdapter adapter;
    View rootView;
    TWRAsyncTask asyncTask;

    Context mContext;
    /**
     * Never reassigned after construction; both bindView methods clear and refill this same list
     * and hand it to each new adapter.
     */
    List<Coupon> couponList;
    private Callbacks mCallbacks;

    public CouponsFragment() {
        couponList = new ArrayList<>();
        mCallbacks = sCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setAllVariables
        mContext = getActivity();

        // Fields such as couponList and asyncTask survive the activity being recreated, which is
        // why onViewCreated clears the list before refilling it.
        setRetainInstance(true);

        //enable options menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching to a host that does not implement Callbacks fails here at once, not at the
        // first tap.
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

        View view = inflater.inflate(R.layout.fragment_coupons, container, false);

        rootView = view;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sendObservation("CouponsList", "CouponsList");

        // The retained list still holds the previous view's coupons, so without this clear the
        // cached coupons would be appended twice.
        couponList.clear();

        //getCoupons from Application
        couponList.addAll(((TWRApplication) getActivity().getApplication()).getCouponList());

        // A failure while binding is only logged; the finally block still prepares the request, so
        // the list can be filled once the response arrives.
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

        //Empty Layout
        RelativeLayout emptyView = view.findViewById(R.id.emptyView);
        ImageView emptyImage = view.findViewById(R.id.emptyImage);

        adapter = new CouponsListAdapter(getActivity(), couponList, mImageLoader);

        //Set Empty Image
        String url = utils.getAttachmentByCode("ListPlaceholderImage", getActivity());
        // The placeholder image is only loaded when the setup returns a non-empty URL; otherwise
        // the empty view keeps its layout image.
        if (!TextUtils.isEmpty(url)) {
            setImageFromCacheOrLoad(emptyImage, url);
        }

        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads the adapter field at tap time, so the position is resolved against
                // whichever adapter is current.
                mCallbacks.showCouponDetails(adapter.getItem(position));

            }
        });

    }

    /**
     * Receives the finished task from exec and casts its finalValue to a list of Coupon.
     */
    private void bindView(View view, TWRAsyncTask asyncTask) {

        ListView listView = view.findViewById(R.id.listView);
        List<Coupon> list = (ArrayList<Coupon>) asyncTask.finalValue;

        //Empty Layout
        RelativeLayout emptyView = rootView.findViewById(R.id.emptyView);

        // A null or empty result both take the else branch. Example: 3 coupons make the list
        // visible and hide the empty view, put the 3 coupons into couponList and store them in the
        // application cache for the next onViewCreated.
        if (list != null && list.size() > 0) {

            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            couponList.clear();
            couponList.addAll(list);

            adapter = new CouponsListAdapter(mContext, couponList, mImageLoader);

            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    mCallbacks.showCouponDetails(adapter.getItem(position));

                }
            });

            adapter.notifyDataSetChanged();

            ((TWRApplication) getActivity().getApplication())
                    .setCouponList(couponList);

        } else {
            //Setup Text no Coupons Available
            String message = utils.getStringFromKeyInSetup("NoCouponMessage");

            // An empty setup message falls back to the bundled no-coupon string.
            if (message.equalsIgnoreCase("")){
                message = getString(R.string.OTHERS_coupons_no_coupon_available);
            }

            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            TWRTextView noCoupon = rootView.findViewById(R.id.noCoupons);
            noCoupon.setText(message);
        }

    }

    /**
     * Builds a one-request batch whose only parameter is the session user's token, so a logged-in
     * user is required. The task is kept in the asyncTask field because exec reads its mError and
     * finalValue from there; a new call replaces the field.
     */
    private void onPrepareData() {

        //prepareContent for query
        ArrayList<Request> request_array = new ArrayList<>();

        ArrayList<String> params = new ArrayList<>();
        params.add(SessionManager.getUser().getmToken());

        Request request = new Request("LoyaltyApp_GetCoupons", params);
        request_array.add(request);

        asyncTask = new TWRAsyncTask(getActivity(), request_array, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.coupons_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.addCoupon) {
            mCallbacks.addCoupon();
        }

        // Super is always consulted and its result returned, including after addCoupon is
        // forwarded.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void exec(Object object) throws JSONException {

        // The result is taken from the asyncTask field rather than the argument. On error nothing
        // changes, so the cached coupons stay on screen.
        if (!asyncTask.mError) {
            //update List with FinalValue
            bindView(rootView, asyncTask);
        }
    }
}
