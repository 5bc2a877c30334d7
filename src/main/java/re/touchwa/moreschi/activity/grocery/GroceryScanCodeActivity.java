/*
 * Hosts the barcode scanning screen for grocery lists. onCreate sets the toolbar with the scan
 * title and a back button, then places a GroceryScanCodeFragment in the detail container on a
 * fresh start only, so a restored fragment stays in place after recreation. The fragment gets no
 * arguments, and the activity handles no results itself.
 */
package re.touchwa.moreschi.activity.grocery;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.grocery.GroceryScanCodeFragment;

public class GroceryScanCodeActivity extends TWRMainActivity
{
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grocery_lists);
        mContext = this;
        setAppToolbar();
        setToolbarTitle(getResources().getString(R.string.barcodescan_title));
        setToolbarBackButton();
        setBackgroundImage();
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            GroceryScanCodeFragment barcodeScan = new GroceryScanCodeFragment();
            transaction.replace(R.id.detail_container, barcodeScan);
            transaction.commit();
        }
    }
}
