// Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth): the outcome of a sign-in.
package com.google.firebase.auth;

/**
 * The outcome of a sign-in.
 */
public interface AuthResult {

    FirebaseUser getUser();
}
