// Stand-in for com.facebook.FacebookException (Facebook SDK 4.x).
package com.facebook;

/**
 * An error of the Facebook SDK.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
