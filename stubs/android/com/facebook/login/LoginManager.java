// Stand-in for com.facebook.login.LoginManager (Facebook SDK 4.x): only logging out is called.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.Profile;

/**
 * Logs the Facebook user in and out.
 */
public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return sInstance;
    }

    /**
     * Signs the user out: the current token and profile are cleared.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
