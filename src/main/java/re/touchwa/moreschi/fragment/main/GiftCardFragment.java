/*
 * Loads the user's gift card balances from the server and shows them as pages in a ViewPager with
 * a circle indicator, or shows an empty-state message. onViewCreated stores the view and starts a
 * LoyaltyApp_GetGiftBalance request through TWRAsyncTask. The response comes back through exec,
 * which passes the cards to bindView. An options menu entry opens the screen for adding a gift
 * card.
 */
package re.touchwa.moreschi.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.json.JSONException;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.activity.main.AddGiftCardActivity;
import re.touchwa.moreschi.adapter.GiftCardAdapter;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.customclass.CirclePageIndicator;
import re.touchwa.moreschi.customclass.TWRTextView;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.GiftCard;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;

public class GiftCardFragment extends TWRMainFragment implements Closure {
    private Context mContext;
    private View mView;

    private ViewPager viewPager;
    private CirclePageIndicator circleIndicator;

    private TWRAsyncTask asyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so the fragment's menu entries are created and item taps reach
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_giftcard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sendObservation("GiftList", "GiftList");

        mContext = getActivity();

        // Kept so bindView can look up the empty-state and content views when the asynchronous
        // response arrives.
        mView = view;

        TWRMainActivity mainActivity = (TWRMainActivity)getActivity();
        mainActivity.setToolbarTitle(getString(R.string.GIFT_title));

        viewPager = view.findViewById(R.id.giftViewPager);
        circleIndicator = view.findViewById(R.id.circleIndicator);

        onPrepareData();
    }

    private void onPrepareData() {
        ArrayList<Request> requestList = new ArrayList<>();
        ArrayList<String> parametersListForRequest = new ArrayList<>();

        // Sends the session user's token followed by an empty second parameter.
        parametersListForRequest.add(SessionManager.getUser().getmToken());
        parametersListForRequest.add("");

        Request request = new Request("LoyaltyApp_GetGiftBalance", parametersListForRequest);

        requestList.add(request);

        asyncTask = new TWRAsyncTask(getActivity(), requestList, this);
    }

    private void bindView(ArrayList<GiftCard> giftCards) {
        RelativeLayout emptyState = mView.findViewById(R.id.emptyView);
        RelativeLayout mainContainer = mView.findViewById(R.id.content);

        // A null or empty list shows the NoGiftMessage text from setup. If that text is empty, the
        // gift string resource is used instead.
        if(giftCards == null || giftCards.size() <= 0){

            String message = utils.getStringFromKeyInSetup("NoGiftMessage");
            if(message.equalsIgnoreCase("")){
                message = getString(R.string.OTHERS_coupons_no_gift_available);
            }

            mainContainer.setVisibility(View.GONE);
            emptyState.setVisibility(View.VISIBLE);
            TWRTextView noCoupons = mView.findViewById(R.id.noCoupons);
            noCoupons.setText(message);
        }
        else {

            mainContainer.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);

            GiftCardAdapter giftCardAdapter = new GiftCardAdapter(getChildFragmentManager(), mContext, giftCards);
            viewPager.setAdapter(giftCardAdapter);
            circleIndicator.setViewPager(viewPager);

            // Keeps every page alive at once: with 3 cards the limit is 3, so no card fragment is
            // destroyed while swiping.
            viewPager.setOffscreenPageLimit(giftCardAdapter.getCount());
        }
    }

    @Override
    public void exec(Object flag) throws JSONException{

        // Only a successful response updates the view. A String result is shown as an empty list,
        // and any other result is treated as a list of GiftCard.
        if(asyncTask.mError == false){

            if(asyncTask.finalValue instanceof String){

                bindView(new ArrayList<GiftCard>());
            }
            else {

                bindView((ArrayList<GiftCard>)asyncTask.finalValue);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.coupons_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The add item opens AddGiftCardActivity. The tap is still passed to the superclass
        // afterwards.
        if(item.getItemId() == R.id.addCoupon){

            Intent intent = new Intent(getActivity(), AddGiftCardActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
}
