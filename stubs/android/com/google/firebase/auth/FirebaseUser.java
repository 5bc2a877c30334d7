// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth): a user signed in with a
// phone number.
package com.google.firebase.auth;

/**
 * A signed-in user: its uid and the phone number it signed in with.
 */
public class FirebaseUser {

    private final String mUid;
    private final String mPhoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        mUid = uid;
        mPhoneNumber = phoneNumber;
    }

    public String getUid() {
        return mUid;
    }

    /**
     * The phone number in E.164 form (for example +391234567890).
     */
    public String getPhoneNumber() {
        return mPhoneNumber;
    }
}
