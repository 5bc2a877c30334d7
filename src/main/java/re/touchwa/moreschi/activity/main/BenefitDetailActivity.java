/*
 * Hosts the benefit detail screen in the fidelity pager layout, with the app name as its title and
 * a back button. On a fresh start it adds a BenefitDetailFragment without arguments, so no intent
 * extras reach the fragment from here. After recreation the fragment manager keeps the restored
 * fragment.
 */
package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.main.BenefitDetailFragment;

public class BenefitDetailActivity extends TWRMainActivity
{
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_pager);
        mContext = this;
        setAppToolbar();
        setToolbarTitle(getResources().getString(R.string.app_name));
        setBackgroundImage();
        setToolbarBackButton();

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            BenefitDetailFragment fragment = new BenefitDetailFragment();
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }
}
