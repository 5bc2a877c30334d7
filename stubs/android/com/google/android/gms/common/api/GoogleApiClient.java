// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services). There is
// no Play services host to connect to, so connecting does nothing.
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Client of the Play services APIs.
 */
public class GoogleApiClient {

    private GoogleApiClient() {
    }

    /**
     * No host is here to connect to; the call is harmless.
     */
    public void connect() {
    }

    /**
     * Builds a GoogleApiClient.
     */
    public static final class Builder {

        public Builder(Context context) {
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
