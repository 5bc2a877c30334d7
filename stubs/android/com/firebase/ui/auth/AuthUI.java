// Stand-in for com.firebase.ui.auth.AuthUI (FirebaseUI Auth). The sign-in Intent it builds opens
// PhoneSignInActivity of this stand-in, which offers phone sign-in, the one provider the app asks
// for.
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.List;

/**
 * Entry point of the FirebaseUI sign-in screens.
 */
public class AuthUI {

    /**
     * Provider id of sign-in with a phone number verified by SMS.
     */
    public static final String PHONE_VERIFICATION_PROVIDER = "phone";

    private static final AuthUI sInstance = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return sInstance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * Builds the Intent that starts the sign-in screen for a result: RESULT_OK once a user signed
     * in (then FirebaseAuth.getCurrentUser() is that user), RESULT_CANCELED when the user went back.
     */
    public static final class SignInIntentBuilder {

        private int mTheme;

        private SignInIntentBuilder() {
        }

        /**
         * The stand-in offers phone sign-in whatever the list holds.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        public Intent build() {
            return new Intent(PhoneSignInActivity.ACTION_SIGN_IN)
                    .putExtra(PhoneSignInActivity.EXTRA_THEME, mTheme);
        }
    }

    /**
     * A sign-in provider offered on the sign-in screen.
     */
    public static final class IdpConfig {

        private final String mProviderId;

        private IdpConfig(String providerId) {
            mProviderId = providerId;
        }

        public String getProviderId() {
            return mProviderId;
        }

        public static final class Builder {

            private final String mProviderId;

            public Builder(String providerId) {
                mProviderId = providerId;
            }

            public IdpConfig build() {
                return new IdpConfig(mProviderId);
            }
        }
    }
}
