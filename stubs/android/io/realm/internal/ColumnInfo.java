// Stand-in for io.realm.internal.ColumnInfo of Realm Java 0.87 (in-memory Realm replacement).
package io.realm.internal;

import io.realm.exceptions.RealmMigrationNeededException;

import java.util.Map;

/**
 * Column indices of one model class, resolved by name against its table. The proxies subclass it
 * with one field per column.
 */
public abstract class ColumnInfo {

    private Map<String, Long> indicesMap;

    /**
     * @throws RealmMigrationNeededException when the table has no column of that name
     */
    protected final long getValidColumnIndex(String realmPath, Table table, String className, String columnName) {
        long columnIndex = table.getColumnIndex(columnName);
        if (columnIndex == -1) {
            throw new RealmMigrationNeededException(realmPath, "Field '" + columnName + "' not found for type " + className);
        }
        return columnIndex;
    }

    /**
     * Field name to column index, used by queries that name a field.
     */
    public Map<String, Long> getIndicesMap() {
        return indicesMap;
    }

    protected final void setIndicesMap(Map<String, Long> indicesMap) {
        this.indicesMap = indicesMap;
    }
}
