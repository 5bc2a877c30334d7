package re.touchwa.moreschi.activity.extra;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.extra.NotificationFragment;
import re.touchwa.moreschi.request.TWRSendPushNotificationRead;
import re.touchwa.moreschi.util.Utils;

/**
 * Opened by a tapped push notification, which it acknowledges to the backend. Like the splash it
 * shows NotificationFragment, which reloads the session and setup and then opens the
 * notification's target. The launching extras, with "custom_json", become the fragment's
 * arguments.
 */
public class NotificationActivity extends TWRMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As on the splash, the setup is read only after the fragment has fetched it again.
        mInitJson = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (savedInstanceState == null) {
            // Opening the notification acknowledges it for this device.
            String token = Utils.getStringFromShared(this, "SHARED_APP", "SHARED_TOKEN");
            new TWRSendPushNotificationRead(this).execute(new String[][]{new String[]{token, token}});

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            NotificationFragment fragment = new NotificationFragment();
            fragment.setArguments(getIntent().getExtras());
            transaction.replace(R.id.detail_container, fragment);
            transaction.commit();
        }
    }
}
