/*
 * Shows one gift card on a slider page by first asking the server for the card's account
 * statements and then filling the page from the result. loadTransactions builds a single request
 * from the session user's token and the card code. It hands that request to a TWRAsyncTask, with
 * this fragment as the Closure callback. exec receives the outcome, stores the transactions on the
 * shared GiftCard and only then calls bindView. As a result, the balance, image, detail dialog and
 * transaction list are all bound only after the request ends without error.
 */
package re.touchwa.moreschi.fragment.sliderfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.adapter.TransactionsAdapter;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.dialog.GiftCardDetailDialog;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.GiftCard;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.model.Transaction;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;

public class SliderGiftCardFragment extends TWRMainFragment implements Closure {


    /**
     * Context and root view are captured in onViewCreated; bindView and the click listener read
     * them later, so they are set only once the view exists.
     */
    private Context mContext;
    private GiftCard giftCard;
    private View mView;
    /**
     * Kept so exec can read the task's mError flag and finalValue; exec assumes loadTransactions
     * has already assigned it.
     */
    private TWRAsyncTask asyncTask;

    @Override
    public void setArguments(Bundle b) {
        super.setArguments(b);
        // The card is taken from the "giftcard" argument here, so arguments must be set before the
        // view is created. loadTransactions and bindView use the card without a null check.
        giftCard = (GiftCard) b.getSerializable("giftcard");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_gift_card, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mContext = this.getActivity();
        this.mView = view;

        loadTransactions();
    }

    private void loadTransactions() {

        ArrayList<Request> requests = new ArrayList<Request>();
        ArrayList<String> params = new ArrayList<String>();
        // Parameters are positional: the user's token first, then the card code; getUser() is
        // dereferenced without a null check.
        params.add(SessionManager.getUser().getmToken());
        params.add(giftCard.getCode());

        Request request = new Request("LoyaltyApp_GetGiftAccountStatements", params);
        requests.add(request);
        this.asyncTask = new TWRAsyncTask(this.getActivity(), requests, this);
    }


    private void bindView() {
        TextView credit = mView.findViewById(R.id.credit);
        TextView bilancioGift = mView.findViewById(R.id.bilancioGift);
        ListView cardTransactions = mView.findViewById(R.id.cardTransactions);
        RelativeLayout noTransaction = mView.findViewById(R.id.noTransaction);
        ImageView giftImage = mView.findViewById(R.id.giftImage);
        RelativeLayout giftImageContainer = mView.findViewById(R.id.giftImageContainer);

        credit.setTextColor(utils.getParsedColorByCode("background"));
        bilancioGift.setTextColor(setupTextColor);

        // The balance goes through String.valueOf, so a balance of 25.5 is passed as "25.5"
        // together with the euro sign into the GIFT_credit format string.
        credit.setText(String.format(getString(R.string.GIFT_credit), String.valueOf(giftCard.getBalance()), "€"));

        // The image URL is the activity's endpoint followed by the url of the setup attachment
        // whose code matches ATTACHMENT_GiftCardImage; a JSONException only leaves the image
        // empty, and the rest of the view is still bound.
        try {
            JSONObject urlGiftImage = utils.getJSONObjectFromKeyJSONArrayInSetup("attachments", "code", getString(R.string.ATTACHMENT_GiftCardImage));
            mImageLoader.displayImage(((TWRMainActivity) getActivity()).getEndpoint() + urlGiftImage.optString("url"), giftImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        giftImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GiftCardDetailDialog dialog = new GiftCardDetailDialog();
                dialog.setmContext(mContext);
                dialog.setParentActivity(getActivity());
                dialog.setGiftCard(giftCard);
                dialog.show(getChildFragmentManager(), "GIFTCARDDETAIL");
            }
        });

        // A card with no transactions, including a null finalValue that exec turned into an empty
        // list, shows the noTransaction placeholder instead of the list.
        if (giftCard.getTransactions().size() > 0) {
            cardTransactions.setVisibility(View.VISIBLE);
            noTransaction.setVisibility(View.GONE);

            TransactionsAdapter adapter = new TransactionsAdapter(mContext, giftCard.getTransactions(), utils, setupTextColor);
            cardTransactions.setAdapter(adapter);
        } else {
            noTransaction.setVisibility(View.VISIBLE);
            cardTransactions.setVisibility(View.GONE);
        }

    }


    @Override
    public void exec(Object object) throws JSONException {
        // Called when the request ends; on error only a message is shown, so the card is not
        // marked loaded and bindView never runs.
        if(asyncTask.mError) {
            ((TWRMainActivity) getActivity()).showError(getActivity(), getString(R.string.errorMainContent));
        }
        else {
            ArrayList<Transaction> transactions;
            if(asyncTask.finalValue != null)  {
                // finalValue is cast unchecked to a transaction list; a null result becomes an
                // empty list so bindView can always call size() on it.
                transactions = (ArrayList<Transaction>) asyncTask.finalValue;
            }
            else {
                transactions = new ArrayList<Transaction>();
            }

            // The transactions and the loaded flag are written onto the GiftCard object passed in
            // the arguments before the view is bound from it.
            giftCard.setTransactions(transactions);
            giftCard.setTransactionLoaded(true);

            bindView();

        }
    }
}
