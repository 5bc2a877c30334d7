// Stand-in for com.firebase.ui.auth.IdpResponse (FirebaseUI Auth): what the sign-in screen hands
// back in its result Intent.
package com.firebase.ui.auth;

import android.content.Intent;

/**
 * The sign-in that PhoneSignInActivity completed.
 */
public class IdpResponse {

    static final String EXTRA_PHONE_NUMBER = "com.firebase.ui.auth.PHONE_NUMBER";

    private final String mPhoneNumber;

    private IdpResponse(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    /**
     * The response in a result Intent of the sign-in screen, or null when the user signed in with
     * nothing (for example went back).
     */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || resultIntent.getStringExtra(EXTRA_PHONE_NUMBER) == null) return null;
        return new IdpResponse(resultIntent.getStringExtra(EXTRA_PHONE_NUMBER));
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }
}
