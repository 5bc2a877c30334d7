// Stand-in for io.realm.RealmFieldType of Realm Java 0.87 (in-memory Realm replacement). Only the
// column types the proxies create.
package io.realm;

public enum RealmFieldType {
    INTEGER,
    STRING
}
