package re.touchwa.moreschi.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Only forwards token refreshes. All registration work happens in TWRRegistrationIntentService.
 */
public class TWRInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Hand the refresh over to the registration service.
        Intent intent = new Intent(this, TWRRegistrationIntentService.class);
        startService(intent);
    }
}
