package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.main.FidelityCardFragment;

/**
 * Shows the card of one loyalty program. The launching extras, with the program index under
 * "position", become the arguments of FidelityCardFragment, which sets the toolbar title.
 */
public class FidelityPagerActivity extends TWRMainActivity
{
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_pager);
        mContext = this;
        setAppToolbar();
        setBackgroundImage();
        setToolbarBackButton();
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            FidelityCardFragment pager = new FidelityCardFragment();
            pager.setArguments(getIntent().getExtras());
            transaction.replace(R.id.detail_container, pager);
            transaction.commit();
        }
    }
}
