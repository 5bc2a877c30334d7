// Stand-in for com.facebook.login.LoginResult (Facebook SDK 4.x).
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * The outcome of a successful login: the new access token.
 */
public class LoginResult {

    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
