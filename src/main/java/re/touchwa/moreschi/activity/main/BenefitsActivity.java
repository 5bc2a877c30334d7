/*
 * Hosts the benefits grid and tells it which program to show. onCreate reads an optional
 * "programPosition" int extra and hands it to a BenefitsGridFragment, which is added only on a
 * fresh start.
 */
package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.main.BenefitsGridFragment;

public class BenefitsActivity extends TWRMainActivity
{
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_pager);
        mContext = this;
        setAppToolbar();
        setToolbarTitle(getResources().getString(R.string.CARD_premi));
        setBackgroundImage();
        setToolbarBackButton();

        // Stays 0 when the activity starts with no extras at all; with extras but no such key,
        // Bundle.getInt also returns 0.
        int programPosition = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            programPosition = bundle.getInt("programPosition");

        Bundle bundleNavigate = new Bundle();
        // The value goes into a new bundle, so the fragment receives only this key and not the
        // whole set of intent extras.
        bundleNavigate.putInt("programPosition", programPosition);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            BenefitsGridFragment fragment = new BenefitsGridFragment();
            fragment.setArguments(bundleNavigate);
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }
}
