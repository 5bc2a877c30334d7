// Stand-in for com.facebook.AccessToken (Facebook SDK 4.x): the token of the Facebook user signed
// in on this install, set by the stand-in LoginButton and cleared by LoginManager.logOut.
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A Facebook access token: the token string, the user it belongs to and when it expires.
 */
public final class AccessToken {

    private static AccessToken sCurrentAccessToken;
    static final List<AccessTokenTracker> sTrackers = new ArrayList<>();

    private final String mToken;
    private final String mUserId;
    private final Date mExpires;

    public AccessToken(String token, String userId, Date expires) {
        mToken = token;
        mUserId = userId;
        mExpires = expires;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Date getExpires() {
        return mExpires;
    }

    /**
     * The token of the signed-in user, or null.
     */
    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    /**
     * Sets the current token (null signs out) and tells the trackers when it changed.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        List<AccessTokenTracker> trackers;
        synchronized (AccessToken.class) {
            old = sCurrentAccessToken;
            sCurrentAccessToken = accessToken;
            trackers = new ArrayList<>(sTrackers);
        }
        if (old == accessToken) return;
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(old, accessToken);
        }
    }
}
