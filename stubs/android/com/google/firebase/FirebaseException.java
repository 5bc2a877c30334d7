// Stand-in for com.google.firebase.FirebaseException (Firebase): the base of Firebase errors.
package com.google.firebase;

/**
 * A Firebase error.
 */
public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
