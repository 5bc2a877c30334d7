/*
 * Maps the AuthenticationToken model onto a Realm table named class_AuthenticationToken that has
 * two nullable string columns, mToken and tokenType. Static methods create or check that table,
 * then build objects from a JSONObject, a streaming JsonReader or another object. Each of those
 * paths creates a managed row first and then fills it through the overridden setters. Validation
 * returns a column-info holder whose indices the accessors read, so a proxy must be built with the
 * info from validateTable for the same table. Equality and hashing rest on realm path, table name
 * and row index, not on field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.moreschi.model.AuthenticationToken;

public class AuthenticationTokenRealmProxy extends AuthenticationToken
        implements RealmObjectProxy {

    /**
     * Field names in column order, wrapped unmodifiable so callers of getFieldNames cannot alter
     * the shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("mToken");
        fieldNames.add("tokenType");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Column indices are resolved once from the table, and every getter and setter reads them
     * instead of looking columns up by name.
     */
    private final AuthenticationTokenColumnInfo columnInfo;

    /**
     * The cast throws ClassCastException for a ColumnInfo of another model, so callers must pass
     * the holder produced by validateTable.
     */
    AuthenticationTokenRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (AuthenticationTokenColumnInfo)columnInfo;
    }

    @Override
    public String getmToken() {
        // checkIfValid runs before any row access, so a closed or invalid realm fails here rather
        // than inside the row read.
        realm.checkIfValid();
        return row.getString(columnInfo.mTokenIndex);
    }

    @Override
    public void setmToken(String value) {
        realm.checkIfValid();
        // Null is stored as a real null cell, which the schema permits because initTable creates
        // both columns nullable.
        if (value == null) {
            row.setNull(columnInfo.mTokenIndex);
        } else {
            row.setString(columnInfo.mTokenIndex, value);
        }
    }

    @Override
    public String getTokenType() {
        realm.checkIfValid();
        return row.getString(columnInfo.tokenTypeIndex);
    }

    @Override
    public void setTokenType(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.tokenTypeIndex);
        } else {
            row.setString(columnInfo.tokenTypeIndex, value);
        }
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Columns are added only when the table is missing. An existing table is returned as is,
        // with no check of its shape; validateTable does that.
        if (!transaction.hasTable("class_AuthenticationToken")) {
            Table table = transaction.getTable("class_AuthenticationToken");
            table.addColumn(RealmFieldType.STRING, "mToken", true);
            table.addColumn(RealmFieldType.STRING, "tokenType", true);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_AuthenticationToken");
    }

    public static AuthenticationTokenColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_AuthenticationToken")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The AuthenticationToken class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_AuthenticationToken");
        // The count is checked first, so an extra or missing column is reported before the
        // per-field checks. With exactly 2 columns, the loop below reads both names.
        if (table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        // A name-to-type map lets each field be checked by name, whatever its column position.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < 2; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Column indices are resolved here, before the type checks, and the nullability checks
        // below use these indices.
        final AuthenticationTokenColumnInfo columnInfo = new AuthenticationTokenColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("mToken")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mToken' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mToken") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mToken' in existing Realm file.");
        }
        // A non-nullable column is rejected because the setters above write null into it whenever
        // they are given null.
        if (!table.isColumnNullable(columnInfo.mTokenIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mToken' is required. Either set @Required to field 'mToken' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("tokenType")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'tokenType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("tokenType") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'tokenType' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.tokenTypeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'tokenType' is required. Either set @Required to field 'tokenType' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_AuthenticationToken";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * A key missing from json leaves that field untouched, while an explicit JSON null sets the
     * field to null.
     */
    public static AuthenticationToken createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Creating the object first yields a managed proxy, so the setter calls below write
        // straight into the new row.
        AuthenticationToken obj = realm.createObject(AuthenticationToken.class);
        if (json.has("mToken")) {
            if (json.isNull("mToken")) {
                obj.setmToken(null);
            } else {
                obj.setmToken(json.getString("mToken"));
            }
        }
        if (json.has("tokenType")) {
            if (json.isNull("tokenType")) {
                obj.setTokenType(null);
            } else {
                obj.setTokenType(json.getString("tokenType"));
            }
        }
        return obj;
    }

    public static AuthenticationToken createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        AuthenticationToken obj = realm.createObject(AuthenticationToken.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("mToken")) {
                // A null token must still be consumed with skipValue. Otherwise the reader stays
                // on it and the next nextName call fails.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setmToken(null);
                } else {
                    obj.setmToken(reader.nextString());
                }
            } else if (name.equals("tokenType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setTokenType(null);
                } else {
                    obj.setTokenType(reader.nextString());
                }
            } else {
                // Unknown keys, including nested objects or arrays, are skipped whole so parsing
                // continues at the next name.
                reader.skipValue();
            }
        }
        // Reached once hasNext is false; it consumes the closing brace of the object.
        reader.endObject();
        return obj;
    }

    public static AuthenticationToken copyOrUpdate(Realm realm, AuthenticationToken object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // An object already managed by a realm at the same path is returned unchanged. A
        // standalone object, whose realm is null, or one from another realm file is copied.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static AuthenticationToken copy(Realm realm, AuthenticationToken newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        AuthenticationToken realmObject = realm.createObject(AuthenticationToken.class);
        // The source is cached against the new proxy before its fields are set, so callers sharing
        // the map can find this copy.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setmToken(newObject.getmToken());
        realmObject.setTokenType(newObject.getTokenType());
        return realmObject;
    }

    public static AuthenticationToken createDetachedCopy(AuthenticationToken realmObject, int currentDepth, int maxDepth, Map<RealmObject, RealmObjectProxy.CacheData<RealmObject>> cache) {
        // Past maxDepth the copy stops and yields null. For example, with maxDepth 0 a call at
        // depth 1 returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // Check if object is already cached and use the cached object.
        RealmObjectProxy.CacheData<AuthenticationToken> cachedObject = (RealmObjectProxy.CacheData<AuthenticationToken>) (RealmObjectProxy.CacheData) cache.get(realmObject);
        AuthenticationToken standaloneObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return cachedObject.object;
            } else {
                standaloneObject = cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // A plain AuthenticationToken holds the values in memory, detached from the realm.
            standaloneObject = new AuthenticationToken();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        standaloneObject.setmToken(realmObject.getmToken());
        standaloneObject.setTokenType(realmObject.getTokenType());
        return standaloneObject;
    }

    @Override
    public String toString() {
        // An invalid object is reported without touching its row, since the getters would fail on
        // it.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("AuthenticationToken = [");
        stringBuilder.append("{mToken:");
        stringBuilder.append(getmToken() != null ? getmToken() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tokenType:");
        stringBuilder.append(getTokenType() != null ? getTokenType() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash is built from row identity to match equals, combining realm path, table name
        // and row index in that order.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The 64-bit index is folded to an int by XOR of its high and low halves. Index 5 gives 5,
        // while index 2^32 gives 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means only another AuthenticationTokenRealmProxy can be equal,
        // never a standalone AuthenticationToken with the same values.
        if (o == null || getClass() != o.getClass()) return false;

        AuthenticationTokenRealmProxy aAuthenticationToken = (AuthenticationTokenRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aAuthenticationToken.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aAuthenticationToken.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies are equal only when they point at the same row of the same table in the same
        // realm file, whatever their field values.
        if (row.getIndex() != aAuthenticationToken.row.getIndex()) return false;

        return true;
    }

    /**
     * Holds the two resolved column indices and registers them by name with the base class through
     * setIndicesMap.
     */
    static final class AuthenticationTokenColumnInfo extends ColumnInfo {
        public final long mTokenIndex;
        public final long tokenTypeIndex;

        AuthenticationTokenColumnInfo(String path, Table table) {
            // Sized for exactly two entries, one per field.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(2);
            this.mTokenIndex = getValidColumnIndex(path, table, "AuthenticationToken", "mToken");
            indicesMap.put("mToken", this.mTokenIndex);
            this.tokenTypeIndex = getValidColumnIndex(path, table, "AuthenticationToken", "tokenType");
            indicesMap.put("tokenType", this.tokenTypeIndex);

            setIndicesMap(indicesMap);
        }
    }
}
