/*
 * Hosts the coupon list and acts on the CouponsFragment's callbacks. Selecting a coupon opens a
 * CouponCodeDialog for that coupon, and the add action starts AddCouponActivity. The list fragment
 * itself is added only on a fresh start.
 */
package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.dialog.CouponCodeDialog;
import re.touchwa.moreschi.fragment.main.CouponsFragment;
import re.touchwa.moreschi.model.Coupon;

public class CouponsActivity extends TWRMainActivity implements CouponsFragment.Callbacks
{
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        mContext = this;
        setAppToolbar();
        setToolbarTitle(getResources().getString(R.string.OTHERS_coupons));
        setToolbarBackButton();
        setBackgroundImage();
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            CouponsFragment fragment = new CouponsFragment();
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void showCouponDetails(Coupon coupon)
    {
        // The dialog is built with an empty constructor, so it gets its context, the inherited
        // utils, the parent activity and the coupon through setters before it is shown.
        CouponCodeDialog mCouponCodeDialog = new CouponCodeDialog();
        mCouponCodeDialog.setmContext(mContext);
        mCouponCodeDialog.setUtils(utils);
        mCouponCodeDialog.setParentActivity(CouponsActivity.this);
        mCouponCodeDialog.setCoupon(coupon);
        mCouponCodeDialog.setCancelable(true);
        // Shown through the platform getFragmentManager, not the support manager used for the list
        // fragment, under the tag "COUPON".
        mCouponCodeDialog.show(getFragmentManager(), "COUPON");
    }

    @Override
    public void addCoupon()
    {
        Intent intent = new Intent(CouponsActivity.this, AddCouponActivity.class);
        startActivity(intent);
    }
}
