/*
 * Hosts the add-coupon form and sends the entered code to the server. AddCouponFragment calls back
 * into bindCoupon, which builds a single "LoyaltyApp_BindCoupon" request. It starts the request
 * through TWRAsyncTask, with this activity serving as both the context and the Closure that
 * receives the result.
 */
package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.main.AddCouponFragment;
import re.touchwa.moreschi.interfaces.Closure;
import re.touchwa.moreschi.model.Request;
import re.touchwa.moreschi.request.TWRAsyncTask;
import re.touchwa.moreschi.util.SessionManager;

public class AddCouponActivity extends TWRMainActivity implements AddCouponFragment.Callbacks, Closure
{
    Context mContext;
    TWRAsyncTask asyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        mContext = this;
        setAppToolbar();
        setToolbarTitle(getResources().getString(R.string.OTHERS_coupons_add_coupon));
        setToolbarBackButton();
        setBackgroundImage();
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            AddCouponFragment fragment = new AddCouponFragment();
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void exec(Object result) {}

    @Override
    public void bindCoupon(String couponCode)
    {
        ArrayList<Request> list = new ArrayList<>();
        // The parameter order is the session user's token first, then the coupon code.
        // SessionManager must already hold a user, because its token is read here.
        ArrayList<String> params = new ArrayList<>();
        params.add(SessionManager.getUser().getmToken());
        params.add(couponCode);
        list.add(new Request("LoyaltyApp_BindCoupon", params));
        // Each call creates a new task and stores it in this field, replacing any earlier one.
        asyncTask = new TWRAsyncTask(this, list, this);
    }
}
