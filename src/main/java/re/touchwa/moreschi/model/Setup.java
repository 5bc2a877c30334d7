package re.touchwa.moreschi.model;

import io.realm.RealmObject;

/**
 * Realm-persisted copy of the app setup: the whole setup JSON as text, keyed by its hash.
 */
public class Setup extends RealmObject {

    private String setupKey;
    private String value;

    public Setup() {
    }

    public Setup(String setupKey, String value) {
        this.setupKey = setupKey;
        this.value = value;
    }

    public String getSetupKey() {
        return setupKey;
    }

    public String getValue() {
        return value;
    }
}
