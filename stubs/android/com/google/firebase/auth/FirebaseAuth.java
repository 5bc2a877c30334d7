// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth). The sign-in service is not
// here: signing in with a verified phone number makes the user whose uid is computed from that
// number, so the same number always gives the same user. The user stays signed in until signOut
// or the end of the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The signed-in user of the app and the ways to sign in and out.
 */
public class FirebaseAuth {

    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private FirebaseUser mCurrentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    /**
     * The signed-in user, or null.
     */
    public synchronized FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public synchronized void signOut() {
        mCurrentUser = null;
    }

    /**
     * Signs in the user of the verified phone number; its uid is 28 hex digits of the SHA-256 of
     * the number.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phoneNumber = credential.getPhoneNumber();
        final FirebaseUser user;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(phoneNumber.getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 14; i++) {
                uid.append(String.format("%02x", digest[i] & 0xff));
            }
            user = new FirebaseUser(uid.toString(), phoneNumber);
        } catch (NoSuchAlgorithmException e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            mCurrentUser = user;
        }
        return Tasks.forResult((AuthResult) new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
