// Stand-in for com.facebook.Profile (Facebook SDK 4.x). The SDK reads the profile from the Graph
// API, which is not here: the current profile is the one set with setCurrentProfile (for example
// by a run), and LoginManager.logOut clears it.
package com.facebook;

/**
 * The public profile of the signed-in Facebook user.
 */
public final class Profile {

    private static Profile sCurrentProfile;

    private final String mFirstName;
    private final String mLastName;

    public Profile(String firstName, String lastName) {
        mFirstName = firstName;
        mLastName = lastName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    /**
     * The profile of the signed-in user, or null.
     */
    public static synchronized Profile getCurrentProfile() {
        return sCurrentProfile;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        sCurrentProfile = profile;
    }
}
