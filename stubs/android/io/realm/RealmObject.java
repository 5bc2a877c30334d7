// Stand-in for io.realm.RealmObject of Realm Java 0.87 (in-memory Realm replacement).
package io.realm;

import io.realm.internal.Row;

/**
 * Base class of the models. A standalone object (built with new) has no realm. A managed object
 * either is a proxy backed by a table row, or, for a model without a proxy, is the stored instance
 * itself (realm set, row null).
 */
public abstract class RealmObject {

    protected Realm realm;
    protected Row row;

    /**
     * Deletes this object from its Realm. Must run inside a write transaction.
     */
    public void removeFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object malformed: missing Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm.checkIfValid();
        if (row != null) {
            row.getTable().remove(row.getIndex());
        } else {
            realm.removeWithoutProxy(this);
        }
    }

    /**
     * @return true while this object is stored in a Realm; false for standalone and deleted objects
     */
    public boolean isValid() {
        return row != null ? row.isAttached() : realm != null;
    }
}
