package re.touchwa.moreschi.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.util.TWRLog;

/**
 * Registers the device for push messages and keeps the token in SHARED_APP/SHARED_TOKEN, where
 * the login screens read it to attach it to the customer.
 */
public class TWRRegistrationIntentService extends IntentService {

    public TWRRegistrationIntentService() {
        super("TWRRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            SharedPreferences.Editor editor = getSharedPreferences("SHARED_APP", MODE_PRIVATE).edit();
            editor.putString("SHARED_TOKEN", token);
            editor.commit();
        } catch (Exception e) {
            TWRLog.e("TWRRegistrationIntentService", "Failed to complete token refresh: " + e.getMessage());
        }
    }
}
