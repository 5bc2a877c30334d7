package re.touchwa.moreschi.activity.extra;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.extra.NotificationFragment;

/**
 * Opened by a tapped push notification. Like the splash it shows NotificationFragment, which
 * reloads the session and setup and then opens the notification's target. The launching extras,
 * with "custom_json", become the fragment's arguments.
 */
public class NotificationActivity extends TWRMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As on the splash, the setup is read only after the fragment has fetched it again.
        mInitJson = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            NotificationFragment fragment = new NotificationFragment();
            fragment.setArguments(getIntent().getExtras());
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }
}
