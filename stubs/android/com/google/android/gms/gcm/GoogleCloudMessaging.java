// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Cloud Messaging, Play
// services): the entry point of GCM and the scope of its InstanceID tokens.
package com.google.android.gms.gcm;

import android.content.Context;

/**
 * Entry point of Google Cloud Messaging.
 */
public class GoogleCloudMessaging {

    /**
     * Scope of the InstanceID tokens that GCM accepts.
     */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private static GoogleCloudMessaging sInstance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) sInstance = new GoogleCloudMessaging();
        return sInstance;
    }
}
