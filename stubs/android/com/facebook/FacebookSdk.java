// Stand-in for com.facebook.FacebookSdk (Facebook SDK 4.x). The Facebook sign-in service is not
// here; the stand-ins of com.facebook sign in a user of this install without it.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Initialisation of the SDK: keeps the application context and the Facebook app id that the
 * manifest gives in the meta-data com.facebook.sdk.ApplicationId.
 */
public final class FacebookSdk {

    private static Context sApplicationContext;
    private static String sApplicationId;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (sApplicationContext != null) return;
        sApplicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            ApplicationInfo info = sApplicationContext.getPackageManager().getApplicationInfo(
                    sApplicationContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object id = info.metaData.get("com.facebook.sdk.ApplicationId");
                sApplicationId = id != null ? String.valueOf(id) : null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            sApplicationId = null;
        }
    }

    public static synchronized boolean isInitialized() {
        return sApplicationContext != null;
    }

    public static synchronized Context getApplicationContext() {
        return sApplicationContext;
    }

    public static synchronized String getApplicationId() {
        return sApplicationId;
    }
}
