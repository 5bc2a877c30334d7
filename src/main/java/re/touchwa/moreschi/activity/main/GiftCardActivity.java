/*
 * Hosts GiftCardFragment in detail_container, under the shared app toolbar with a back button and
 * the background image. No title is set here.
 */
package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.main.GiftCardFragment;

/**
 * Hosts GiftCardFragment, which sets the toolbar title and offers the add-gift-card menu.
 */
public class GiftCardActivity extends TWRMainActivity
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
        // Added only on first creation. On recreation the fragment manager restores the existing
        // fragment, and a fresh one would reset its state.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            GiftCardFragment fragment = new GiftCardFragment();
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }
}
