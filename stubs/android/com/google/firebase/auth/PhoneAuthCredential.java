// Stand-in for com.google.firebase.auth.PhoneAuthCredential (Firebase Auth): proof that the user
// owns a phone number, handed out by PhoneAuthProvider once the number is verified.
package com.google.firebase.auth;

/**
 * A verified phone number, to sign in with FirebaseAuth.signInWithCredential.
 */
public class PhoneAuthCredential {

    private final String mPhoneNumber;

    PhoneAuthCredential(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    String getPhoneNumber() {
        return mPhoneNumber;
    }
}
