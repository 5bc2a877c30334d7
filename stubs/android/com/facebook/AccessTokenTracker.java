// Stand-in for com.facebook.AccessTokenTracker (Facebook SDK 4.x).
package com.facebook;

/**
 * Told each time the current AccessToken changes, from its creation until stopTracking.
 */
public abstract class AccessTokenTracker {

    public AccessTokenTracker() {
        synchronized (AccessToken.class) {
            AccessToken.sTrackers.add(this);
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        synchronized (AccessToken.class) {
            AccessToken.sTrackers.remove(this);
        }
    }
}
