// Stand-in for com.facebook.login.widget.LoginButton (Facebook SDK 4.x). The Facebook sign-in
// service is not here: a tap signs in the Facebook user of this install as a user who accepts the
// login would be signed in, sets the current AccessToken and calls the callback's onSuccess. The
// user id is made once per install; each login gets a new token, valid for 60 days. While a user
// is signed in the button logs out instead.
package com.facebook.login.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Button that logs the Facebook user in or out.
 */
public class LoginButton extends Button {

    private static final String PREFS = "com.facebook.sdk";
    private static final String KEY_USER_ID = "userId";

    private FacebookCallback<LoginResult> mCallback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        updateText();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                } else {
                    logIn();
                }
                updateText();
            }
        });
    }

    private void updateText() {
        setText(AccessToken.getCurrentAccessToken() != null ? "Log out" : "Log in with Facebook");
    }

    /**
     * Every permission asked for is granted.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    /**
     * The SDK starts its login screen from this fragment; the stand-in opens no screen.
     */
    public void setFragment(Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    private void logIn() {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString(KEY_USER_ID, null);
        if (userId == null) {
            // A numeric id of 15 digits, like Facebook's app-scoped user ids.
            userId = String.valueOf(100000000000000L + (new SecureRandom().nextLong() & Long.MAX_VALUE) % 900000000000000L);
            prefs.edit().putString(KEY_USER_ID, userId).apply();
        }
        long now = System.currentTimeMillis();
        String token;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (FacebookSdk.getApplicationId() + "|" + userId + "|" + now).getBytes(StandardCharsets.UTF_8));
            token = "EAA" + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        AccessToken accessToken = new AccessToken(token, userId, new Date(now + TimeUnit.DAYS.toMillis(60)));
        AccessToken.setCurrentAccessToken(accessToken);
        if (mCallback != null) {
            mCallback.onSuccess(new LoginResult(accessToken));
        }
    }
}
