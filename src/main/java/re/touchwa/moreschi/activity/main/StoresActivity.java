package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.main.StoresFragment;
import re.touchwa.moreschi.model.Store;
import re.touchwa.moreschi.model.StoreDetail;

/**
 * Shows the nearby stores on a map and in a list, and opens the detail screen of a store once the
 * fragment has loaded its details.
 */
public class StoresActivity extends TWRMainActivity implements StoresFragment.Callbacks
{
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        mContext = this;
        setAppToolbar();
        setToolbarBackButton();
        setBackgroundImage();
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            StoresFragment fragment = new StoresFragment();
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void showStoreDetail(Store mStore, StoreDetail mDetail)
    {
        // The same extras as a Store tile passes, so StoreDetailFragment gets both as arguments.
        Bundle args = new Bundle();
        args.putSerializable("STORE", mStore);
        args.putSerializable("STORE_DETAIL", mDetail);
        Intent intent = new Intent(StoresActivity.this, StoreDetailActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }
}
