// Stand-in for io.realm.internal.Row of Realm Java 0.87 (in-memory Realm replacement).
package io.realm.internal;

/**
 * One row of a Table, addressed by column index.
 */
public interface Row {

    String getString(long columnIndex);

    void setString(long columnIndex, String value);

    long getLong(long columnIndex);

    void setLong(long columnIndex, long value);

    void setNull(long columnIndex);

    Table getTable();

    /**
     * The row's current position in its table, or -1 once it has been removed.
     */
    long getIndex();

    boolean isAttached();
}
