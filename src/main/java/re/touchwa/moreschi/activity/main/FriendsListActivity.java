package re.touchwa.moreschi.activity.main;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.main.FriendsListFragment;

/**
 * Hosts FriendsListFragment, which sets the toolbar title. Activity results reach the fragment
 * through the default onActivityResult, so the Facebook login can complete.
 */
public class FriendsListActivity extends TWRMainActivity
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
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            FriendsListFragment fragment = new FriendsListFragment();
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }
}
