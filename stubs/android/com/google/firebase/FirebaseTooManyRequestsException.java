// Stand-in for com.google.firebase.FirebaseTooManyRequestsException (Firebase): a quota of the
// Firebase project was exceeded. The stand-ins of this tree have no quota, so none throws it.
package com.google.firebase;

/**
 * Too many requests were made.
 */
public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
