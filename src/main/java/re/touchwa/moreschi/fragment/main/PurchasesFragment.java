/*
 * Shows the signed-in user's purchase statement as a list, with a fallback message when the
 * statement has nothing to show. onViewCreated first attaches an adapter over the still-empty
 * purchasesList, then starts one TWRAsyncTask with a "LoyaltyApp_GetAccountProductStatement"
 * request carrying the user token. The task is given this fragment as its Closure, and exec swaps
 * in the returned list or shows the empty view. The instance is retained across configuration
 * changes, so purchasesList, asyncTask and adapter stay on the same object.
 */
package re.touchwa.moreschi.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONException;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.adapter.PurchasesAdapter;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.customclass.TWRTextView;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Purchase;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;

public class PurchasesFragment extends TWRMainFragment implements Closure {

    /**
     * Taken from getActivity() once in onCreate and not refreshed later, so with the retained
     * instance it keeps the first activity.
     */
    Context mContext;
    View rootView;
    TWRAsyncTask asyncTask;
    PurchasesAdapter adapter;
    ArrayList<Purchase> purchasesList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        sendObservation("PurchasesList", "PurchasesList");
        // Retaining the instance keeps asyncTask alive, so exec still finds it after a
        // configuration change.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purchases_list, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The request is sent from finally, so a failure while binding the placeholder list does
        // not stop the data load.
        try {
            bindView(view);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                onPrepareData();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows an empty list straight away, before any data arrives; bindView(View, TWRAsyncTask)
     * later replaces this adapter with a new one.
     */
    private void bindView(View view) {
        ListView listView = view.findViewById(R.id.purchasesList);
        adapter = new PurchasesAdapter(mContext, purchasesList, mImageLoader, PurchasesFragment.this, utils);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void bindView(View view, TWRAsyncTask asyncTask) {
        ListView listView = view.findViewById(R.id.purchasesList);
        // finalValue is cast without a check, so a successful task is expected to return an
        // ArrayList of Purchase; the field is replaced, not merged.
        purchasesList = (ArrayList<Purchase>) asyncTask.finalValue;
        RelativeLayout emptyView = rootView.findViewById(R.id.emptyView);

        // A null result and an empty list both fall through to the empty-view branch below.
        if (purchasesList != null) {
            if (purchasesList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter = new PurchasesAdapter(mContext, purchasesList, mImageLoader, PurchasesFragment.this, utils);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                return;
            }
        }

        // The message comes from the "NoStatementMessage" setup key; an empty setup text falls
        // back to the bundled string resource.
        String emptySetupText = utils.getStringFromKeyInSetup("NoStatementMessage");
        if (emptySetupText.equalsIgnoreCase("")){
            emptySetupText = getString(R.string.OTHERS_coupons_no_purchase_available);
        }

        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        TWRTextView noCoupons = rootView.findViewById(R.id.noCoupons);
        noCoupons.setText(emptySetupText);
    }

    /**
     * The request list holds one request whose only parameter is the session user's token, so a
     * user must be logged in before the view is created.
     */
    private void onPrepareData() {
        ArrayList<Request> request = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        params.add(SessionManager.getUser().getmToken());
        Request productRequest = new Request("LoyaltyApp_GetAccountProductStatement", params);
        request.add(productRequest);
        asyncTask = new TWRAsyncTask(getActivity(), request, this);
    }

    @Override
    public void exec(Object element) throws JSONException {
        // On error nothing changes, so the user keeps seeing whatever the first bindView left on
        // screen.
        if (!asyncTask.mError) {
            bindView(rootView, asyncTask);
        }
    }
}
