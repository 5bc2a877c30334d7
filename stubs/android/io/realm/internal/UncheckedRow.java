// Stand-in for io.realm.internal.UncheckedRow of Realm Java 0.87 (in-memory Realm replacement).
package io.realm.internal;

/**
 * A row held by its cells rather than by its position, so it keeps pointing at the same data when
 * rows before it are removed. Writes go through the table, which checks them.
 */
public class UncheckedRow implements Row {

    private final Table table;
    private final Object[] cells;

    UncheckedRow(Table table, Object[] cells) {
        this.table = table;
        this.cells = cells;
    }

    @Override
    public String getString(long columnIndex) {
        return (String) cells[(int) columnIndex];
    }

    @Override
    public void setString(long columnIndex, String value) {
        table.setValue(cells, columnIndex, value);
    }

    @Override
    public long getLong(long columnIndex) {
        return (Long) cells[(int) columnIndex];
    }

    @Override
    public void setLong(long columnIndex, long value) {
        table.setValue(cells, columnIndex, value);
    }

    @Override
    public void setNull(long columnIndex) {
        table.setValue(cells, columnIndex, null);
    }

    @Override
    public Table getTable() {
        return table;
    }

    @Override
    public long getIndex() {
        return table.indexOf(cells);
    }

    @Override
    public boolean isAttached() {
        return getIndex() != -1;
    }
}
