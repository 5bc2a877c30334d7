/*
 * Maps the Statement model onto a Realm table named "class_Statement" with seven string columns,
 * where operationToken is a non-nullable, indexed primary key and the other six accept null. Each
 * proxy instance reads and writes one backing row: every accessor first checks that the realm is
 * valid, then addresses the row by a column index from a StatementColumnInfo. validateTable builds
 * that StatementColumnInfo, so the table must be created or validated before any proxy is
 * constructed. Static helpers create the table, check an existing schema, build objects from a
 * JSONObject or a streaming JsonReader, copy standalone objects into a realm (updating by primary
 * key on request), and make detached copies.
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

import re.touchwa.moreschi.model.Statement;

public class StatementRealmProxy extends Statement
    implements RealmObjectProxy {

    /**
     * Field names listed in the same order initTable adds the columns; the list is wrapped as
     * unmodifiable, so callers of getFieldNames share it but cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNamesList = new ArrayList<String>();
        fieldNamesList.add("operationToken");
        fieldNamesList.add("store");
        fieldNamesList.add("storeAddress");
        fieldNamesList.add("operationType");
        fieldNamesList.add("operationDescription");
        fieldNamesList.add("points");
        fieldNamesList.add("when");
        FIELD_NAMES = Collections.unmodifiableList(fieldNamesList);
    }

    /**
     * Column positions resolved once against the table; every getter and setter uses these indexes
     * rather than looking columns up by name.
     */
    private final StatementColumnInfo columnInfo;

    /**
     * Casts the generic ColumnInfo, so passing info built for another class fails here with
     * ClassCastException. It does not set realm or row; callers such as copyOrUpdate assign both
     * right after construction, and the accessors depend on both being set.
     */
    StatementRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (StatementColumnInfo) columnInfo;
    }

    /**
     * The getters share one pattern: realm.checkIfValid runs before each row access, so an
     * unusable realm is reported before the row is read.
     */
    @Override
    @SuppressWarnings("cast")
    public String getOperationToken() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.operationTokenIndex);
    }

    /**
     * Unlike the other six setters, this one rejects null, because initTable creates
     * operationToken as non-nullable and validateTable requires it to stay that way.
     */
    @Override
    public void setOperationToken(String value) {
        realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field operationToken to null.");
        }
        row.setString(columnInfo.operationTokenIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getStore() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.storeIndex);
    }

    /**
     * The remaining setters share one pattern: null becomes row.setNull, which the nullable column
     * allows, and the early return skips setString.
     */
    @Override
    public void setStore(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.storeIndex);
            return;
        }
        row.setString(columnInfo.storeIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getStoreAddress() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.storeAddressIndex);
    }

    @Override
    public void setStoreAddress(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.storeAddressIndex);
            return;
        }
        row.setString(columnInfo.storeAddressIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getOperationType() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.operationTypeIndex);
    }

    @Override
    public void setOperationType(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.operationTypeIndex);
            return;
        }
        row.setString(columnInfo.operationTypeIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getOperationDescription() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.operationDescriptionIndex);
    }

    @Override
    public void setOperationDescription(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.operationDescriptionIndex);
            return;
        }
        row.setString(columnInfo.operationDescriptionIndex, value);
    }

    /**
     * points is a string column like the others, so nothing is parsed: the text "120" is stored
     * and returned as the text "120".
     */
    @Override
    @SuppressWarnings("cast")
    public String getPoints() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.pointsIndex);
    }

    @Override
    public void setPoints(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.pointsIndex);
            return;
        }
        row.setString(columnInfo.pointsIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getWhen() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.whenIndex);
    }

    @Override
    public void setWhen(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.whenIndex);
            return;
        }
        row.setString(columnInfo.whenIndex, value);
    }

    /**
     * Builds the table only when it is absent, adding the columns in FIELD_NAMES order, so a fresh
     * table has operationToken at index 0 through when at index 6. An existing table is returned
     * without checking its columns; validateTable does that.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Statement")) {
            Table table = transaction.getTable("class_Statement");
            table.addColumn(RealmFieldType.STRING, "operationToken", false);
            table.addColumn(RealmFieldType.STRING, "store", true);
            table.addColumn(RealmFieldType.STRING, "storeAddress", true);
            table.addColumn(RealmFieldType.STRING, "operationType", true);
            table.addColumn(RealmFieldType.STRING, "operationDescription", true);
            table.addColumn(RealmFieldType.STRING, "points", true);
            table.addColumn(RealmFieldType.STRING, "when", true);
            // The search index goes on the same column that becomes the primary key, and
            // validateTable later requires both.
            table.addSearchIndex(table.getColumnIndex("operationToken"));
            table.setPrimaryKey("operationToken");
            return table;
        }
        return transaction.getTable("class_Statement");
    }

    /**
     * Checks run in a fixed order: the table exists, it has exactly seven columns, then for each
     * field its presence, its STRING type and its nullability. The first failing check throws
     * RealmMigrationNeededException carrying the realm path. On success it returns the column info
     * that proxies are built with.
     */
    public static StatementColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Statement")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Statement class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Statement");
        // Counts columns before checking names, so a table with an eighth column fails here even
        // if all seven expected fields are present.
        if (table.getColumnCount() != 7) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 7 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Reads the names and types of columns 0 to 6 only, which covers the whole table because
        // the count was just checked to be exactly 7.
        for (long i = 0; i < 7; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The column info is built before the per-field presence checks below, so its own index
        // lookups run first for every field.
        final StatementColumnInfo columnInfo = new StatementColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("operationToken")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'operationToken' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("operationToken") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'operationToken' in existing Realm file.");
        }
        // Applies the opposite test to the six fields that follow: the primary key column must not
        // be nullable.
        if (table.isColumnNullable(columnInfo.operationTokenIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'operationToken' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'operationToken' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // Compares the table's primary key column index with operationToken's index, so a primary
        // key on any other column fails.
        if (table.getPrimaryKey() != table.getColumnIndex("operationToken")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'operationToken' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("operationToken"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'operationToken' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("store")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'store' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("store") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'store' in existing Realm file.");
        }
        // Each of the six non-key fields must be nullable. A column stored as non-nullable fails
        // here, even though its name and type match.
        if (!table.isColumnNullable(columnInfo.storeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'store' is required. Either set @Required to field 'store' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("storeAddress")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'storeAddress' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("storeAddress") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'storeAddress' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.storeAddressIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'storeAddress' is required. Either set @Required to field 'storeAddress' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("operationType")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'operationType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("operationType") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'operationType' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.operationTypeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'operationType' is required. Either set @Required to field 'operationType' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("operationDescription")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'operationDescription' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("operationDescription") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'operationDescription' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.operationDescriptionIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'operationDescription' is required. Either set @Required to field 'operationDescription' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("points")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'points' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("points") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'points' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.pointsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'points' is required. Either set @Required to field 'points' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("when")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'when' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("when") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'when' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.whenIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'when' is required. Either set @Required to field 'when' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    /**
     * Returns the same table name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_Statement";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * When update is true, it looks for an existing row whose operationToken matches and wraps
     * that row in a new proxy. Otherwise, or when no row matches, it creates an object, passing
     * the token as the primary key if the key is present. It then writes every key present in the
     * JSON. Example: {"operationToken":"A","points":"5"} with update=true and row A existing
     * changes only points and leaves store, when and the other fields as they were.
     */
    @SuppressWarnings("cast")
    public static Statement createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Statement obj = null;
        if (update) {
            Table table = realm.getTable(Statement.class);
            long pkColumnIndex = table.getPrimaryKey();
            // JSONObject.isNull is true both for a JSON null and for a missing key, so either case
            // skips the lookup.
            if (!json.isNull("operationToken")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("operationToken"));
                // findFirstString returns -1 when no row has this token; obj then stays null and
                // the creation branch below runs.
                if (rowIndex != -1L) {
                    obj = new StatementRealmProxy(realm.schema.getColumnInfo(Statement.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        // Reached when update is false or no existing row matched.
        if (obj == null) {
            if (json.has("operationToken")) {
                if (json.isNull("operationToken")) {
                    obj = realm.createObject(Statement.class, null);
                } else {
                    obj = realm.createObject(Statement.class, json.getString("operationToken"));
                }
            } else {
                obj = realm.createObject(Statement.class);
            }
        }
        // Only keys present in the JSON are written. A JSON null goes to the setter as null, which
        // clears a nullable column.
        if (json.has("operationToken")) {
            if (json.isNull("operationToken")) {
                obj.setOperationToken(null);
            } else {
                obj.setOperationToken((String) json.getString("operationToken"));
            }
        }
        if (json.has("store")) {
            if (json.isNull("store")) {
                obj.setStore(null);
            } else {
                obj.setStore((String) json.getString("store"));
            }
        }
        if (json.has("storeAddress")) {
            if (json.isNull("storeAddress")) {
                obj.setStoreAddress(null);
            } else {
                obj.setStoreAddress((String) json.getString("storeAddress"));
            }
        }
        if (json.has("operationType")) {
            if (json.isNull("operationType")) {
                obj.setOperationType(null);
            } else {
                obj.setOperationType((String) json.getString("operationType"));
            }
        }
        if (json.has("operationDescription")) {
            if (json.isNull("operationDescription")) {
                obj.setOperationDescription(null);
            } else {
                obj.setOperationDescription((String) json.getString("operationDescription"));
            }
        }
        if (json.has("points")) {
            if (json.isNull("points")) {
                obj.setPoints(null);
            } else {
                obj.setPoints((String) json.getString("points"));
            }
        }
        if (json.has("when")) {
            if (json.isNull("when")) {
                obj.setWhen(null);
            } else {
                obj.setWhen((String) json.getString("when"));
            }
        }
        return obj;
    }

    /**
     * Always creates a new object first, without a primary key argument, and never looks up an
     * existing row. It then reads the object's name/value pairs in stream order and sets each
     * known field as it is met.
     */
    @SuppressWarnings("cast")
    public static Statement createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Statement obj = realm.createObject(Statement.class);
        // beginObject consumes the opening brace, so the reader must be positioned at the start of
        // an object when this is called.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("operationToken")) {
                // A null token must be consumed with skipValue; otherwise the next nextName call
                // would find the null instead of a name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setOperationToken(null);
                } else {
                    obj.setOperationToken((String) reader.nextString());
                }
            } else if (name.equals("store")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setStore(null);
                } else {
                    obj.setStore((String) reader.nextString());
                }
            } else if (name.equals("storeAddress")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setStoreAddress(null);
                } else {
                    obj.setStoreAddress((String) reader.nextString());
                }
            } else if (name.equals("operationType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setOperationType(null);
                } else {
                    obj.setOperationType((String) reader.nextString());
                }
            } else if (name.equals("operationDescription")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setOperationDescription(null);
                } else {
                    obj.setOperationDescription((String) reader.nextString());
                }
            } else if (name.equals("points")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setPoints(null);
                } else {
                    obj.setPoints((String) reader.nextString());
                }
            } else if (name.equals("when")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setWhen(null);
                } else {
                    obj.setWhen((String) reader.nextString());
                }
            } else {
                // Unknown names have their value skipped, including any nested array or object, so
                // extra keys do not leave the reader out of position.
                reader.skipValue();
            }
        }
        // endObject consumes the closing brace, leaving the reader just past this object for the
        // caller.
        reader.endObject();
        return obj;
    }

    /**
     * An object already managed by a realm with the same path is returned as is, with nothing
     * copied. With update, a matching row is reused and its fields overwritten. When no row
     * matches, canUpdate turns false and the object is inserted as a new row instead.
     */
    public static Statement copyOrUpdate(Realm realm, Statement object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // A standalone object has a null realm, so this test short-circuits and the object is
        // copied in.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        Statement realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Statement.class);
            long pkColumnIndex = table.getPrimaryKey();
            // With update, a null primary key throws before any lookup. Without update, the null
            // goes on to copy.
            if (object.getOperationToken() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getOperationToken());
            if (rowIndex != -1L) {
                realmObject = new StatementRealmProxy(realm.schema.getColumnInfo(Statement.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // Records the standalone-to-managed mapping before the fields are updated.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates the row with the token as its primary key and registers it in the cache before any
     * field is set. It then copies all seven values, operationToken included, so null fields from
     * the source stay null in the new row.
     */
    public static Statement copy(Realm realm, Statement newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        Statement realmObject = realm.createObject(Statement.class, newObject.getOperationToken());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setOperationToken(newObject.getOperationToken());
        realmObject.setStore(newObject.getStore());
        realmObject.setStoreAddress(newObject.getStoreAddress());
        realmObject.setOperationType(newObject.getOperationType());
        realmObject.setOperationDescription(newObject.getOperationDescription());
        realmObject.setPoints(newObject.getPoints());
        realmObject.setWhen(newObject.getWhen());
        return realmObject;
    }

    /**
     * Returns null once currentDepth exceeds maxDepth, or for null input. The cache maps each
     * managed object to its standalone copy and the shallowest depth at which that copy was
     * filled. Example: a copy cached at depth 3 and reached again at depth 1 is refilled and its
     * minDepth becomes 1; a later visit at depth 2 returns it unchanged.
     */
    public static Statement createDetachedCopy(Statement realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<Statement> cachedObject = (CacheData) cache.get(realmObject);
        Statement standaloneObject;
        if (cachedObject != null) {
            // Reached at the same depth or deeper than before, so the existing copy is already
            // complete.
            if (currentDepth >= cachedObject.minDepth) {
                return cachedObject.object;
            }
            // Reached at a shallower depth: the same instance is kept, so earlier references to it
            // stay valid, and its fields are refilled below.
            standaloneObject = cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            // A Statement built directly rather than a proxy, so it has no backing row. It is
            // cached before its fields are filled.
            standaloneObject = new Statement();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        standaloneObject.setOperationToken(realmObject.getOperationToken());
        standaloneObject.setStore(realmObject.getStore());
        standaloneObject.setStoreAddress(realmObject.getStoreAddress());
        standaloneObject.setOperationType(realmObject.getOperationType());
        standaloneObject.setOperationDescription(realmObject.getOperationDescription());
        standaloneObject.setPoints(realmObject.getPoints());
        standaloneObject.setWhen(realmObject.getWhen());
        return standaloneObject;
    }

    /**
     * Overwrites every non-key field of the managed row with the values from newObject, null
     * included, so a null in newObject clears the matching column. operationToken is not written
     * because the row was found by that very value.
     */
    static Statement update(Realm realm, Statement realmObject, Statement newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setStore(newObject.getStore());
        realmObject.setStoreAddress(newObject.getStoreAddress());
        realmObject.setOperationType(newObject.getOperationType());
        realmObject.setOperationDescription(newObject.getOperationDescription());
        realmObject.setPoints(newObject.getPoints());
        realmObject.setWhen(newObject.getWhen());
        return realmObject;
    }

    /**
     * Returns "Invalid object" when isValid is false, before any getter can fail in checkIfValid.
     * Otherwise the output looks like: Statement =
     * [{operationToken:A},{store:null},...,{when:null}]. The token is printed without a null check
     * because its column is non-nullable.
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Statement = [");
        stringBuilder.append("{operationToken:");
        stringBuilder.append(getOperationToken());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{store:");
        stringBuilder.append(getStore() != null ? getStore() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{storeAddress:");
        stringBuilder.append(getStoreAddress() != null ? getStoreAddress() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{operationType:");
        stringBuilder.append(getOperationType() != null ? getOperationType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{operationDescription:");
        stringBuilder.append(getOperationDescription() != null ? getOperationDescription() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{points:");
        stringBuilder.append(getPoints() != null ? getPoints() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{when:");
        stringBuilder.append(getWhen() != null ? getWhen() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * The hash is built from the realm path, the table name and the row index, not from field
     * values, so two proxies for the same row hash alike. The long index is folded to an int by
     * XOR-ing its two 32-bit halves: rowIndex 5 gives 5.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two objects are equal when they share the exact class, the realm path, the table name and
     * the row index. Two different rows with identical field values are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class comparison means a standalone Statement never equals a proxy, even when
        // their fields match.
        if (o == null || getClass() != o.getClass()) return false;

        StatementRealmProxy aStatement = (StatementRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aStatement.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aStatement.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aStatement.row.getIndex()) return false;

        return true;
    }

    /**
     * Holds one column index per field, each looked up by name when the column info is built. It
     * also hands the base class a name-to-index map through setIndicesMap.
     */
    static final class StatementColumnInfo extends ColumnInfo {

        public final long operationTokenIndex;
        public final long storeIndex;
        public final long storeAddressIndex;
        public final long operationTypeIndex;
        public final long operationDescriptionIndex;
        public final long pointsIndex;
        public final long whenIndex;

        StatementColumnInfo(String path, Table table) {
            // Sized for the seven fields, with one entry added after each index is resolved.
            Map<String, Long> indicesMap = new HashMap<String, Long>(7);
            this.operationTokenIndex = getValidColumnIndex(path, table, "Statement", "operationToken");
            indicesMap.put("operationToken", this.operationTokenIndex);

            this.storeIndex = getValidColumnIndex(path, table, "Statement", "store");
            indicesMap.put("store", this.storeIndex);

            this.storeAddressIndex = getValidColumnIndex(path, table, "Statement", "storeAddress");
            indicesMap.put("storeAddress", this.storeAddressIndex);

            this.operationTypeIndex = getValidColumnIndex(path, table, "Statement", "operationType");
            indicesMap.put("operationType", this.operationTypeIndex);

            this.operationDescriptionIndex = getValidColumnIndex(path, table, "Statement", "operationDescription");
            indicesMap.put("operationDescription", this.operationDescriptionIndex);

            this.pointsIndex = getValidColumnIndex(path, table, "Statement", "points");
            indicesMap.put("points", this.pointsIndex);

            this.whenIndex = getValidColumnIndex(path, table, "Statement", "when");
            indicesMap.put("when", this.whenIndex);

            setIndicesMap(indicesMap);
        }
    }
}
