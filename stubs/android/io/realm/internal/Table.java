// Stand-in for io.realm.internal.Table of Realm Java 0.87 (in-memory Realm replacement).
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An in-memory table: typed, named columns and rows of cells. Row changes must happen inside a
 * write transaction of the ImplicitTransaction that owns the table.
 */
public class Table {

    public static final long NO_MATCH = -1;
    public static final long NO_PRIMARY_KEY = -2;

    private final ImplicitTransaction transaction;
    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<RealmFieldType> columnTypes = new ArrayList<RealmFieldType>();
    private final List<Boolean> columnNullable = new ArrayList<Boolean>();
    private final Set<Long> searchIndices = new HashSet<Long>();
    private long primaryKey = NO_PRIMARY_KEY;
    private final List<Object[]> rows = new CopyOnWriteArrayList<Object[]>();

    Table(ImplicitTransaction transaction, String name) {
        this.transaction = transaction;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(RealmFieldType type, String name, boolean isNullable) {
        columnNames.add(name);
        columnTypes.add(type);
        columnNullable.add(isNullable);
        return columnNames.size() - 1;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public boolean isColumnNullable(long columnIndex) {
        return columnNullable.get((int) columnIndex);
    }

    /**
     * @return the index of the named column, or NO_MATCH
     */
    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public void addSearchIndex(long columnIndex) {
        searchIndices.add(columnIndex);
    }

    public boolean hasSearchIndex(long columnIndex) {
        return searchIndices.contains(columnIndex);
    }

    /**
     * @param columnName the primary key column, or "" for none
     */
    public void setPrimaryKey(String columnName) {
        if (columnName.equals("")) {
            primaryKey = NO_PRIMARY_KEY;
            return;
        }
        long columnIndex = getColumnIndex(columnName);
        if (columnIndex == NO_MATCH) {
            throw new IllegalArgumentException("Field '" + columnName + "' does not exist in " + name + ".");
        }
        primaryKey = columnIndex;
    }

    /**
     * @return the primary key column, or NO_PRIMARY_KEY
     */
    public long getPrimaryKey() {
        return primaryKey;
    }

    public long size() {
        return rows.size();
    }

    /**
     * @return the index of the first row holding value in that column, or NO_MATCH
     */
    public long findFirstString(long columnIndex, String value) {
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.get(i)[(int) columnIndex])) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public UncheckedRow getUncheckedRow(long index) {
        return new UncheckedRow(this, rows.get((int) index));
    }

    /**
     * Adds a row holding each column's default: null in nullable columns, "" or 0 in the others.
     * A String primary key gets "", which must not be taken yet.
     *
     * @return the index of the new row
     */
    public long addEmptyRow() {
        return addRow(defaultCells());
    }

    /**
     * Adds a row like addEmptyRow whose primary key column holds primaryKeyValue.
     *
     * @return the index of the new row
     */
    public long addEmptyRowWithPrimaryKey(Object primaryKeyValue) {
        if (primaryKeyValue == null && !columnNullable.get((int) primaryKey)) {
            throw new IllegalArgumentException("Primary key value must not be null in " + name + ".");
        }
        Object[] cells = defaultCells();
        cells[(int) primaryKey] = primaryKeyValue;
        return addRow(cells);
    }

    /**
     * Deletes the row at that index. Later rows move up by one.
     */
    public void remove(long rowIndex) {
        transaction.checkWrite();
        rows.remove((int) rowIndex);
    }

    long indexOf(Object[] cells) {
        return rows.indexOf(cells);
    }

    /**
     * Writes one cell of a row, refusing null in a non-nullable column and a primary key value
     * that another row already holds.
     */
    void setValue(Object[] cells, long columnIndex, Object value) {
        transaction.checkWrite();
        if (value == null && !columnNullable.get((int) columnIndex)) {
            throw new IllegalArgumentException("Trying to set non-nullable field '" + getColumnName(columnIndex) + "' to null.");
        }
        if (columnIndex == primaryKey) {
            checkPrimaryKeyFree(value, cells);
        }
        cells[(int) columnIndex] = value;
    }

    private Object[] defaultCells() {
        Object[] cells = new Object[columnNames.size()];
        for (int i = 0; i < cells.length; i++) {
            if (!columnNullable.get(i)) {
                cells[i] = columnTypes.get(i) == RealmFieldType.STRING ? (Object) "" : (Object) 0L;
            }
        }
        return cells;
    }

    private long addRow(Object[] cells) {
        transaction.checkWrite();
        if (primaryKey != NO_PRIMARY_KEY) {
            checkPrimaryKeyFree(cells[(int) primaryKey], null);
        }
        rows.add(cells);
        return rows.size() - 1;
    }

    private void checkPrimaryKeyFree(Object value, Object[] except) {
        for (Object[] row : rows) {
            Object key = row[(int) primaryKey];
            if (row != except && (value == null ? key == null : value.equals(key))) {
                throw new IllegalArgumentException("Primary key value already exists: " + value + " .");
            }
        }
    }
}
