package re.touchwa.moreschi.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainFragment;

/**
 * Form with one field for a coupon code. The host binds the code to the user's account.
 */
public class AddCouponFragment extends TWRMainFragment {

    /**
     * The host activity must implement this interface; onAttach enforces it.
     */
    public interface Callbacks {
        void bindCoupon(String couponCode);
    }

    /**
     * No-op used while detached, so a tap after onDetach reaches no activity.
     */
    private static Callbacks sCallbacks = new Callbacks() {
        @Override
        public void bindCoupon(String couponCode) {}
    };

    private Callbacks mCallbacks = sCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_coupon, container, false);

        final EditText couponCode = view.findViewById(R.id.couponCodeText);
        Button addButton = view.findViewById(R.id.addCouponButton);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding blanks are dropped; an empty code is marked on the field and not sent.
                String code = couponCode.getText().toString().trim();
                if (code.isEmpty()) {
                    couponCode.setError(getString(R.string.MANDATORY));
                } else {
                    couponCode.setError(null);
                    mCallbacks.bindCoupon(code);
                }
            }
        });

        return view;
    }
}
