/*
 * Shows the dashboard. After the base setup of toolbar, background and permissions, it loads the
 * JSON setup and reads homePageType; any value containing "tab" adds the tab layout. The
 * DashboardFragment is added only on first creation, because the fragment manager restores it
 * afterwards.
 */
package re.touchwa.moreschi.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.DashboardFragment;
import re.touchwa.moreschi.util.Utils;

public class DashboardActivity extends TWRMainActivity {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_pager);
        mContext = this;
        setAppToolbar();
        setBackgroundImage();
        checkAppPermission();

        Utils u = Utils.getInstance(this);
        // The setup has to be loaded before homePageType can be read from it.
        u.initJSONSetup();

        String homeType = u.getStringFromKeyInSetup("homePageType");
        if (homeType.contains("tab"))
            setTabLayout();

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            DashboardFragment fragment = new DashboardFragment();
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }
}
