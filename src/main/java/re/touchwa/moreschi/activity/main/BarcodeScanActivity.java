/*
 * Hosts the main barcode scanning screen inside the shared coupons layout. onCreate sets the scan
 * title, the back button and the background, then adds a BarcodeScanFragment with no arguments on
 * a fresh start only. The activity implements no callbacks and handles no returned results, so all
 * scanning work happens in the fragment.
 */
package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.main.BarcodeScanFragment;
import re.touchwa.moreschi.request.TWRAsyncTask;

public class BarcodeScanActivity extends TWRMainActivity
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
        setToolbarTitle(getResources().getString(R.string.barcodescan_title));
        setToolbarBackButton();
        setBackgroundImage();
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            BarcodeScanFragment fragment = new BarcodeScanFragment();
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }
}
