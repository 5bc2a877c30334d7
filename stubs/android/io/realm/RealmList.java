// Stand-in for io.realm.RealmList of Realm Java 0.87 (in-memory Realm replacement).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list field of a model. Built with new it is a plain list. Once its owner is stored it is
 * managed: objects added to it are copied into the Realm (upserted when their model has a primary
 * key) and it holds the managed copies, changes need a write transaction, and objects deleted from
 * the Realm drop out of it.
 */
public class RealmList<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects = new ArrayList<E>();
    private Realm realm;

    public RealmList() {
    }

    @Override
    public E get(int location) {
        dropDeleted();
        return objects.get(location);
    }

    @Override
    public int size() {
        dropDeleted();
        return objects.size();
    }

    @Override
    public void add(int location, E object) {
        checkWrite();
        dropDeleted();
        objects.add(location, copyToRealmIfNeeded(object));
        modCount++;
    }

    @Override
    public E set(int location, E object) {
        checkWrite();
        dropDeleted();
        return objects.set(location, copyToRealmIfNeeded(object));
    }

    @Override
    public E remove(int location) {
        checkWrite();
        dropDeleted();
        modCount++;
        return objects.remove(location);
    }

    /**
     * Makes this list managed by realm, copying the objects it holds into it.
     */
    void manage(Realm realm) {
        this.realm = realm;
        for (int i = 0; i < objects.size(); i++) {
            objects.set(i, copyToRealmIfNeeded(objects.get(i)));
        }
    }

    private E copyToRealmIfNeeded(E object) {
        if (object == null) {
            throw new IllegalArgumentException("RealmList does not accept null values");
        }
        if (realm == null) {
            return object;
        }
        boolean hasPrimaryKey = realm.getTable(DefaultRealmModuleMediator.getModelClass(object)).getPrimaryKey() >= 0;
        return realm.copyOrUpdate(object, hasPrimaryKey);
    }

    private void checkWrite() {
        if (realm != null) {
            realm.transaction.checkWrite();
        }
    }

    private void dropDeleted() {
        if (realm == null) {
            return;
        }
        Iterator<E> iterator = objects.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isValid()) {
                iterator.remove();
            }
        }
    }
}
