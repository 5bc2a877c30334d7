// Stand-in for com.facebook.CallbackManager (Facebook SDK 4.x). In the SDK the activity results of
// the Facebook login screen reach the callbacks through it; the stand-in LoginButton opens no such
// screen and calls its callback itself, so no result is ever waited for.
package com.facebook;

import android.content.Intent;

/**
 * Routes activity results to the Facebook callbacks waiting for them.
 */
public interface CallbackManager {

    /**
     * Returns true when the result was for a Facebook callback; none waits here, so false.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
