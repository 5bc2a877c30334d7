// Stand-in for io.realm.RealmQuery of Realm Java 0.87 (in-memory Realm replacement).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Selects the stored objects of one model whose fields equal the given values (all conditions
 * must hold).
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String[]> conditions = new ArrayList<String[]>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new String[]{fieldName, value});
        return this;
    }

    /**
     * @return the first match in insertion order, or null
     */
    public E findFirst() {
        for (E object : realm.allObjects(clazz)) {
            if (matches(object)) {
                return object;
            }
        }
        return null;
    }

    public RealmResults<E> findAll() {
        List<E> result = new ArrayList<E>();
        for (E object : realm.allObjects(clazz)) {
            if (matches(object)) {
                result.add(object);
            }
        }
        return new RealmResults<E>(result);
    }

    private boolean matches(E object) {
        for (String[] condition : conditions) {
            String value = getString(object, condition[0]);
            if (condition[1] == null ? value != null : !condition[1].equals(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads a String field: from the row's column for a proxy, from the instance's field otherwise.
     */
    private String getString(E object, String fieldName) {
        if (object.row != null) {
            Long columnIndex = realm.schema.getColumnInfo(clazz).getIndicesMap().get(fieldName);
            if (columnIndex == null) {
                throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
            }
            return object.row.getString(columnIndex);
        }
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return (String) field.get(object);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.", e);
        }
    }
}
