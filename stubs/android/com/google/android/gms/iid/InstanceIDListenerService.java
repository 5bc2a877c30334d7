// Stand-in for com.google.android.gms.iid.InstanceIDListenerService (Play services). A run tells
// the app that its tokens must be renewed by starting the service with the InstanceID action.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the service told when the InstanceID tokens must be fetched again.
 */
public abstract class InstanceIDListenerService extends Service {

    /**
     * Action of the intents that announce a token refresh.
     */
    public static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called when the tokens must be fetched again.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
