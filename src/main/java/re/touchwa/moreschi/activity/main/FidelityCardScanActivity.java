/*
 * Hosts the barcode scanner and acts as its Callbacks target. The result goes back through a
 * static setter on the dialog class, not as an activity result, and then the screen closes.
 */
package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.dialog.UserAlreadyExistsDialogFragment;
import re.touchwa.moreschi.fragment.main.BarcodeScanFragment;

/**
 * Reads a loyalty card number with the scanner, for the existing-customer dialog. The code read
 * is written into the dialog's card field and the screen closes.
 */
public class FidelityCardScanActivity extends TWRMainActivity implements BarcodeScanFragment.Callbacks
{
    Context mContext;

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
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the scanner already in detail_container, and a new replace would discard it.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            BarcodeScanFragment scanner = new BarcodeScanFragment();
            transaction.replace(R.id.detail_container, scanner);
            transaction.commit();
        }
    }

    @Override
    public void onCodeScanned(String code)
    {
        // The code is kept statically, so the dialog can read it when it is shown again. finish()
        // closes the scanner so the screen below returns.
        UserAlreadyExistsDialogFragment.setBarCodeFromScan(code);
        finish();
    }
}
