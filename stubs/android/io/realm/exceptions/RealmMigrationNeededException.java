// Stand-in for io.realm.exceptions.RealmMigrationNeededException of Realm Java 0.87 (in-memory
// Realm replacement).
package io.realm.exceptions;

/**
 * Thrown when a table does not match the schema a proxy expects. Unchecked, as the proxies'
 * validateTable methods declare no exceptions.
 */
public class RealmMigrationNeededException extends RuntimeException {

    private final String canonicalRealmPath;

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage);
        this.canonicalRealmPath = canonicalRealmPath;
    }

    public String getPath() {
        return canonicalRealmPath;
    }
}
