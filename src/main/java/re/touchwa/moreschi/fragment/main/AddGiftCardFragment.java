package re.touchwa.moreschi.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainFragment;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;

/**
 * Form with one field for a gift card code, which it binds to the user's account with
 * LoyaltyApp_BindGift. TWRBindGiftCard shows the outcome in a dialog.
 */
public class AddGiftCardFragment extends TWRMainFragment implements Closure {

    TWRAsyncTask asyncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_gift_card, container, false);

        final EditText giftCardCode = view.findViewById(R.id.giftCardCodeText);
        Button addButton = view.findViewById(R.id.addGiftCardButton);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding blanks are dropped; an empty code is marked on the field and not sent.
                String code = giftCardCode.getText().toString().trim();
                if (code.isEmpty()) {
                    giftCardCode.setError(getString(R.string.MANDATORY));
                } else {
                    giftCardCode.setError(null);
                    bindGiftCard(code);
                }
            }
        });

        return view;
    }

    /**
     * The parameters are positional, as for coupons: the session token, then the gift card code.
     */
    private void bindGiftCard(String code) {
        ArrayList<Request> list = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        params.add(SessionManager.getUser().getmToken());
        params.add(code);
        list.add(new Request("LoyaltyApp_BindGift", params));
        asyncTask = new TWRAsyncTask(getActivity(), list, this);
    }

    /**
     * Nothing to do here: the request's handler has already shown the outcome.
     */
    @Override
    public void exec(Object result) {}
}
