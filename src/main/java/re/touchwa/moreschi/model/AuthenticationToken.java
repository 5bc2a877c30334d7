package re.touchwa.moreschi.model;

import io.realm.RealmObject;

/**
 * Realm-persisted token that links the user to an outside account, such as "Facebook" in
 * tokenType.
 */
public class AuthenticationToken extends RealmObject {

    private String mToken;
    private String tokenType;

    public String getmToken() {
        return mToken;
    }

    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }
}
