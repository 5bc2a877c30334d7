/*
 * Hosts the add-gift-card screen. onCreate builds the toolbar with the gift-card title and a back
 * button, sets the background, and on a fresh start only places an AddGiftCardFragment, with no
 * arguments, in the detail container of the shared coupons layout. After recreation the restored
 * fragment stays.
 */
package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.main.AddGiftCardFragment;

public class AddGiftCardActivity extends TWRMainActivity
{
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        mContext = this;
        setAppToolbar();
        setToolbarTitle(getResources().getString(R.string.GIFT_add_title));
        setToolbarBackButton();
        setBackgroundImage();
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            AddGiftCardFragment fragment = new AddGiftCardFragment();
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }
}
