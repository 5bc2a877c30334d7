/*
 * Hosts ProgramsFragment under the shared toolbar with a fixed title and a back button. Unlike the
 * card and news screens, it passes no launching extras to its fragment.
 */
package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.main.ProgramsFragment;

/**
 * Lists the user's loyalty programs. ProgramsFragment opens the card of the one selected.
 */
public class ProgramsActivity extends TWRMainActivity
{
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_pager);
        mContext = this;
        setAppToolbar();
        // The title comes from resources, so it is the same whatever program list is shown.
        setToolbarTitle(getResources().getString(R.string.PROGRAMS_title));
        setBackgroundImage();
        setToolbarBackButton();
        // Added only on first creation. After recreation the fragment manager already holds the
        // restored fragment.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            ProgramsFragment fragment = new ProgramsFragment();
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }
}
