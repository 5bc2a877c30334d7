// Stand-in for io.realm.internal.ImplicitTransaction of Realm Java 0.87 (in-memory Realm
// replacement).
package io.realm.internal;

import io.realm.RealmObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The whole in-memory content of one Realm: the tables of the models that have a proxy, and the
 * stored instances of the models that have none. A thread changes data only between
 * promoteToWrite and commitAndContinueAsRead.
 */
public class ImplicitTransaction {

    private final String path;
    private final Map<String, Table> tables = new HashMap<String, Table>();
    private final Map<Class<?>, List<RealmObject>> objects = new HashMap<Class<?>, List<RealmObject>>();
    private final ThreadLocal<Boolean> writing = new ThreadLocal<Boolean>();

    public ImplicitTransaction(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public synchronized boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /**
     * @return the named table, created empty when absent
     */
    public synchronized Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(this, name);
            tables.put(name, table);
        }
        return table;
    }

    /**
     * @return the live list of stored instances of a model that has no proxy
     */
    public synchronized List<RealmObject> getObjects(Class<?> clazz) {
        List<RealmObject> list = objects.get(clazz);
        if (list == null) {
            list = new CopyOnWriteArrayList<RealmObject>();
            objects.put(clazz, list);
        }
        return list;
    }

    public void promoteToWrite() {
        if (isInWriteTransaction()) {
            throw new IllegalStateException("Nested transactions are not allowed. Use commitTransaction() after each beginTransaction().");
        }
        writing.set(Boolean.TRUE);
    }

    public void commitAndContinueAsRead() {
        if (!isInWriteTransaction()) {
            throw new IllegalStateException("Can't commit a non-existing write transaction.");
        }
        writing.remove();
    }

    public boolean isInWriteTransaction() {
        return writing.get() != null;
    }

    public void checkWrite() {
        if (!isInWriteTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
