// Stand-in for io.realm.internal.RealmObjectProxy of Realm Java 0.87 (in-memory Realm replacement).
package io.realm.internal;

import io.realm.RealmObject;

/**
 * Marks the generated proxy classes, whose accessors read and write a table row.
 */
public interface RealmObjectProxy {

    /**
     * A standalone copy made by a proxy's createDetachedCopy, with the shallowest depth at which
     * its source was reached.
     */
    class CacheData<E extends RealmObject> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
