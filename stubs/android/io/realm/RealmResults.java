// Stand-in for io.realm.RealmResults of Realm Java 0.87 (in-memory Realm replacement).
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The objects a query matched, taken when the query ran.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /**
     * Deletes every matched object from the Realm. Must run inside a write transaction.
     */
    @Override
    public void clear() {
        for (E object : objects) {
            object.removeFromRealm();
        }
        objects.clear();
    }
}
