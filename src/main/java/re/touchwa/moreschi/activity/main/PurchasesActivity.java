/*
 * Hosts PurchasesFragment under the shared toolbar with a fixed title, a back button and the
 * background image. No launching extras are forwarded, so the fragment starts without arguments.
 */
package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.main.PurchasesFragment;

/**
 * Hosts PurchasesFragment, the user's purchase history.
 */
public class PurchasesActivity extends TWRMainActivity
{
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        mContext = this;
        setAppToolbar();
        // The title is a fixed resource string set by the activity.
        setToolbarTitle(getResources().getString(R.string.PURCHASES_title));
        setToolbarBackButton();
        setBackgroundImage();
        // Added only on first creation. On recreation the restored fragment is kept rather than
        // replaced.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            PurchasesFragment fragment = new PurchasesFragment();
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }
}
