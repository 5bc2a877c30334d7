// Stand-in for com.google.firebase.auth.PhoneAuthProvider (Firebase Auth). The sign-in service
// that sends the SMS is not here: a well-formed number is verified as if the user had received
// and entered the code, a malformed one fails as Firebase fails it.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

/**
 * Verifies phone numbers.
 */
public class PhoneAuthProvider {

    private static final PhoneAuthProvider sInstance = new PhoneAuthProvider();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return sInstance;
    }

    /**
     * Verifies phoneNumber and tells the callbacks on the main thread. Spaces, dashes, dots and
     * brackets are dropped; what is left must be in E.164 form ("+", then 7 to 15 digits).
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        final String number = phoneNumber == null ? "" : phoneNumber.replaceAll("[\\s\\-.()]", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (number.matches("\\+[1-9][0-9]{6,14}")) {
                    callbacks.onVerificationCompleted(new PhoneAuthCredential(number));
                } else {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "The format of the phone number provided is incorrect."));
                }
            }
        });
    }

    /**
     * Told how a verification ends.
     */
    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
