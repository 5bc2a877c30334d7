// Stand-in for com.google.firebase.auth.FirebaseAuthInvalidCredentialsException (Firebase Auth):
// the credential, here the phone number, is malformed.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * A credential was malformed.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
