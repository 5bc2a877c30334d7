// Stand-in for io.realm.Realm of Realm Java 0.87 (in-memory Realm replacement). Realm's native
// library does not load here; everything is held in memory.
package io.realm;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An open Realm over the in-memory content of its configuration. Models with a proxy are stored
 * as table rows through their proxies; models without one are stored as the instances themselves,
 * upserted by primary key. Instances may be used from any thread and after close().
 */
public final class Realm {

    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    final ImplicitTransaction transaction;
    final RealmSchema schema;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.transaction = configuration.transaction;
        this.schema = new RealmSchema(DefaultRealmModuleMediator.initAndValidateTables(transaction));
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return new Realm(defaultConfiguration);
    }

    public String getPath() {
        return configuration.getPath();
    }

    /**
     * Called by every proxy accessor. The in-memory content stays readable after close() and from
     * any thread, so an instance never becomes invalid.
     */
    void checkIfValid() {
    }

    /**
     * The content belongs to the configuration and outlives every instance, so there is nothing
     * to release.
     */
    public void close() {
    }

    public void beginTransaction() {
        transaction.promoteToWrite();
    }

    /**
     * @throws IllegalStateException when this thread has no transaction open
     */
    public void commitTransaction() {
        transaction.commitAndContinueAsRead();
    }

    /**
     * Ends the write transaction. The stand-in keeps no undo log, so changes made in it stay.
     *
     * @throws IllegalStateException when this thread has no transaction open
     */
    public void cancelTransaction() {
        transaction.commitAndContinueAsRead();
    }

    public boolean isInTransaction() {
        return transaction.isInWriteTransaction();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    /**
     * Stores a standalone object, or updates the stored one with the same primary key, and returns
     * the managed object: a proxy for models that have one, otherwise the given instance itself.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return copyOrUpdate(object, true);
    }

    /**
     * Adds a row with default values and returns its proxy.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        return get(clazz, getTable(clazz).addEmptyRow());
    }

    <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        return get(clazz, getTable(clazz).addEmptyRowWithPrimaryKey(primaryKeyValue));
    }

    Table getTable(Class<? extends RealmObject> clazz) {
        return transaction.getTable(DefaultRealmModuleMediator.getTableName(clazz));
    }

    <E extends RealmObject> E copyOrUpdate(E object, boolean update) {
        Class<? extends RealmObject> clazz = DefaultRealmModuleMediator.getModelClass(object);
        if (DefaultRealmModuleMediator.hasProxy(clazz)) {
            return DefaultRealmModuleMediator.copyOrUpdate(this, object, update, new HashMap<RealmObject, RealmObjectProxy>());
        }
        return storeWithoutProxy(object);
    }

    /**
     * Every stored object of a model, in insertion order.
     */
    <E extends RealmObject> List<E> allObjects(Class<E> clazz) {
        List<E> result = new ArrayList<E>();
        if (DefaultRealmModuleMediator.hasProxy(clazz)) {
            Table table = getTable(clazz);
            for (long i = 0; i < table.size(); i++) {
                result.add(get(clazz, i));
            }
        } else {
            for (RealmObject object : transaction.getObjects(clazz)) {
                result.add(clazz.cast(object));
            }
        }
        return result;
    }

    void removeWithoutProxy(RealmObject object) {
        transaction.checkWrite();
        transaction.getObjects(object.getClass()).remove(object);
        object.realm = null;
    }

    private <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        E object = DefaultRealmModuleMediator.newInstance(clazz, schema.getColumnInfo(clazz));
        object.realm = this;
        object.row = getTable(clazz).getUncheckedRow(rowIndex);
        return object;
    }

    /**
     * Keeps the instance itself, in place of a stored one with an equal primary key or else at the
     * end, and copies the objects of its lists into this Realm.
     */
    private <E extends RealmObject> E storeWithoutProxy(E object) {
        transaction.checkWrite();
        List<RealmObject> stored = transaction.getObjects(object.getClass());
        Object key = DefaultRealmModuleMediator.getPrimaryKey(object);
        int index = -1;
        for (int i = 0; i < stored.size() && index == -1; i++) {
            Object storedKey = DefaultRealmModuleMediator.getPrimaryKey(stored.get(i));
            if (key == null ? storedKey == null : key.equals(storedKey)) {
                index = i;
            }
        }
        if (index == -1) {
            stored.add(object);
        } else {
            RealmObject replaced = stored.set(index, object);
            if (replaced != object) {
                replaced.realm = null;
            }
        }
        object.realm = this;
        DefaultRealmModuleMediator.manageLists(this, object);
        return object;
    }
}
