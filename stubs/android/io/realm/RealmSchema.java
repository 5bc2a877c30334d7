// Stand-in for the schema of an open Realm in Realm Java 0.87 (in-memory Realm replacement).
package io.realm;

import io.realm.internal.ColumnInfo;

import java.util.Map;

/**
 * The column indices that the proxies' validateTable resolved when the Realm was opened.
 */
final class RealmSchema {

    private final Map<Class<? extends RealmObject>, ColumnInfo> columnInfos;

    RealmSchema(Map<Class<? extends RealmObject>, ColumnInfo> columnInfos) {
        this.columnInfos = columnInfos;
    }

    ColumnInfo getColumnInfo(Class<? extends RealmObject> clazz) {
        return columnInfos.get(clazz);
    }
}
