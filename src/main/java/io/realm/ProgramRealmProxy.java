/*
 * Backs Program objects with a row of the class_Program table in a Realm, so each getter and
 * setter reads or writes one column of the inherited row through the column indices held in
 * ProgramColumnInfo. initTable creates the five-column table when it is absent. validateTable
 * checks an existing table's column count, names, types and nullability, and returns the
 * ProgramColumnInfo a proxy is constructed with, so validation must come before any proxy is
 * built. Static helpers fill new rows from a JSONObject, a streaming JsonReader or an unmanaged
 * Program, and createDetachedCopy goes the other way. Equality and hashing use the Realm path,
 * table name and row index rather than field values.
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

import re.touchwa.moreschi.model.Program;

@SuppressWarnings("all")
public class ProgramRealmProxy extends Program
        implements RealmObjectProxy {

    /**
     * Resolves the column index of each of the five Program fields in the given table once, so
     * accessors never look columns up by name. The same name-to-index pairs are also registered
     * through setIndicesMap so they can be found by field name.
     */
    static final class ProgramColumnInfo extends ColumnInfo {

        public final long mProgramCodeIndex;
        public final long pointsBalanceIndex;
        public final long nextBenefitPercIndex;
        public final long nextBenefitPointsIndex;
        public final long nextBenefitMessageIndex;

        ProgramColumnInfo(String path, Table table) {
            // Capacity 5 matches the five fields registered below.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(5);
            this.mProgramCodeIndex = getValidColumnIndex(path, table, "Program", "mProgramCode");
            indicesMap.put("mProgramCode", this.mProgramCodeIndex);
            this.pointsBalanceIndex = getValidColumnIndex(path, table, "Program", "pointsBalance");
            indicesMap.put("pointsBalance", this.pointsBalanceIndex);
            this.nextBenefitPercIndex = getValidColumnIndex(path, table, "Program", "nextBenefitPerc");
            indicesMap.put("nextBenefitPerc", this.nextBenefitPercIndex);
            this.nextBenefitPointsIndex = getValidColumnIndex(path, table, "Program", "nextBenefitPoints");
            indicesMap.put("nextBenefitPoints", this.nextBenefitPointsIndex);
            this.nextBenefitMessageIndex = getValidColumnIndex(path, table, "Program", "nextBenefitMessage");
            indicesMap.put("nextBenefitMessage", this.nextBenefitMessageIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Shared by every accessor of this proxy; all reads and writes go through these indices, so
     * they must belong to the same table as the row.
     */
    private final ProgramColumnInfo columnInfo;

    /**
     * Field names in column order, built once and wrapped unmodifiable so callers of getFieldNames
     * share one list they cannot change.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("mProgramCode");
        fieldNames.add("pointsBalance");
        fieldNames.add("nextBenefitPerc");
        fieldNames.add("nextBenefitPoints");
        fieldNames.add("nextBenefitMessage");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast means only a ProgramColumnInfo, such as the one validateTable returns, may be
     * passed; any other ColumnInfo subclass fails here with ClassCastException.
     */
    ProgramRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (ProgramColumnInfo) columnInfo;
    }

    @Override
    public String getmProgramCode() {
        realm.checkIfValid();
        return row.getString(columnInfo.mProgramCodeIndex);
    }

    @Override
    public void setmProgramCode(String value) {
        realm.checkIfValid();
        // The column is created nullable, so null is stored as a real null instead of being handed
        // to setString.
        if (value == null) {
            row.setNull(columnInfo.mProgramCodeIndex);
            return;
        }
        row.setString(columnInfo.mProgramCodeIndex, value);
    }

    @Override
    public int getPointsBalance() {
        realm.checkIfValid();
        // The column stores a long and the cast keeps only its low 32 bits, so a stored 4294967297
        // would read back as 1.
        return (int) row.getLong(columnInfo.pointsBalanceIndex);
    }

    @Override
    public void setPointsBalance(int value) {
        realm.checkIfValid();
        // The int widens to long without loss, so every int value round-trips through
        // getPointsBalance unchanged.
        row.setLong(columnInfo.pointsBalanceIndex, value);
    }

    @Override
    public String getNextBenefitPerc() {
        realm.checkIfValid();
        return row.getString(columnInfo.nextBenefitPercIndex);
    }

    @Override
    public void setNextBenefitPerc(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.nextBenefitPercIndex);
            return;
        }
        row.setString(columnInfo.nextBenefitPercIndex, value);
    }

    @Override
    public int getNextBenefitPoints() {
        realm.checkIfValid();
        // Same narrowing as getPointsBalance: values outside the int range lose their high 32
        // bits.
        return (int) row.getLong(columnInfo.nextBenefitPointsIndex);
    }

    @Override
    public void setNextBenefitPoints(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.nextBenefitPointsIndex, value);
    }

    @Override
    public String getNextBenefitMessage() {
        realm.checkIfValid();
        return row.getString(columnInfo.nextBenefitMessageIndex);
    }

    @Override
    public void setNextBenefitMessage(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.nextBenefitMessageIndex);
            return;
        }
        row.setString(columnInfo.nextBenefitMessageIndex, value);
    }

    /**
     * Builds the table and its columns only when class_Program does not exist yet; the third
     * argument makes the three string columns nullable and the two integer columns non-nullable,
     * matching what validateTable later demands. An existing table is returned as it is, with no
     * column checks.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Program")) {
            Table table = transaction.getTable("class_Program");
            table.addColumn(RealmFieldType.STRING, "mProgramCode", true);
            table.addColumn(RealmFieldType.INTEGER, "pointsBalance", false);
            table.addColumn(RealmFieldType.STRING, "nextBenefitPerc", true);
            table.addColumn(RealmFieldType.INTEGER, "nextBenefitPoints", false);
            table.addColumn(RealmFieldType.STRING, "nextBenefitMessage", true);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_Program");
    }

    /**
     * Throws RealmMigrationNeededException at the first mismatch between the stored table and the
     * Program fields, and on success returns the indices proxies need.
     */
    public static ProgramColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Program")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Program class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Program");
        // Checking the count first makes an extra or missing column fail here, before the per-name
        // checks below run.
        if (table.getColumnCount() != 5) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 5 but was " + table.getColumnCount());
        }
        // Maps each stored column name to its type so the checks below can look fields up by name
        // regardless of column order; with exactly five columns the loop covers them all.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < 5; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Indices are resolved here because the nullability checks below need column positions
        // rather than names.
        final ProgramColumnInfo columnInfo = new ProgramColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("mProgramCode")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mProgramCode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mProgramCode") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mProgramCode' in existing Realm file.");
        }
        // String fields must be nullable in the file, as initTable creates them; a non-nullable
        // string column fails even though its type matches.
        if (!table.isColumnNullable(columnInfo.mProgramCodeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mProgramCode' is required. Either set @Required to field 'mProgramCode' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("pointsBalance")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'pointsBalance' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("pointsBalance") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'pointsBalance' in existing Realm file.");
        }
        // The reverse rule for int fields: a nullable integer column is rejected because a
        // primitive int cannot hold null.
        if (table.isColumnNullable(columnInfo.pointsBalanceIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'pointsBalance' does support null values in the existing Realm file. Use corresponding boxed type for field 'pointsBalance' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("nextBenefitPerc")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nextBenefitPerc' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("nextBenefitPerc") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'nextBenefitPerc' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.nextBenefitPercIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'nextBenefitPerc' is required. Either set @Required to field 'nextBenefitPerc' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("nextBenefitPoints")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nextBenefitPoints' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("nextBenefitPoints") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'nextBenefitPoints' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.nextBenefitPointsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'nextBenefitPoints' does support null values in the existing Realm file. Use corresponding boxed type for field 'nextBenefitPoints' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("nextBenefitMessage")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nextBenefitMessage' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("nextBenefitMessage") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'nextBenefitMessage' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.nextBenefitMessageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'nextBenefitMessage' is required. Either set @Required to field 'nextBenefitMessage' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_Program";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates a new row first, then copies only the keys present in json; an absent key leaves
     * that column at whatever value the new row starts with, while an explicit JSON null clears a
     * string field.
     */
    public static Program createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        Program obj = realm.createObject(Program.class);
        if (json.has("mProgramCode")) {
            if (json.isNull("mProgramCode")) {
                obj.setmProgramCode(null);
            } else {
                obj.setmProgramCode(json.getString("mProgramCode"));
            }
        }
        if (json.has("pointsBalance")) {
            if (json.isNull("pointsBalance")) {
                // An explicit null for an int field throws IllegalArgumentException; the object
                // created above is not removed here and keeps any fields already set.
                throw new IllegalArgumentException("Trying to set non-nullable field pointsBalance to null.");
            } else {
                // getInt coerces numbers, so a value of 12.9 is stored as 12.
                obj.setPointsBalance(json.getInt("pointsBalance"));
            }
        }
        if (json.has("nextBenefitPerc")) {
            if (json.isNull("nextBenefitPerc")) {
                obj.setNextBenefitPerc(null);
            } else {
                obj.setNextBenefitPerc(json.getString("nextBenefitPerc"));
            }
        }
        if (json.has("nextBenefitPoints")) {
            if (json.isNull("nextBenefitPoints")) {
                throw new IllegalArgumentException("Trying to set non-nullable field nextBenefitPoints to null.");
            } else {
                obj.setNextBenefitPoints(json.getInt("nextBenefitPoints"));
            }
        }
        if (json.has("nextBenefitMessage")) {
            if (json.isNull("nextBenefitMessage")) {
                obj.setNextBenefitMessage(null);
            } else {
                obj.setNextBenefitMessage(json.getString("nextBenefitMessage"));
            }
        }
        return obj;
    }

    /**
     * Consumes exactly one JSON object from the reader, assigning known names in whatever order
     * they arrive; if a name repeats, the last value wins.
     */
    public static Program createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        Program obj = realm.createObject(Program.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("mProgramCode")) {
                // peek comes first because nextString fails on a JSON null token, so a null has to
                // be consumed with skipValue instead.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setmProgramCode(null);
                } else {
                    obj.setmProgramCode(reader.nextString());
                }
            } else if (name.equals("pointsBalance")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // As in the JSONObject path, a null for an int field throws, here after its
                    // token has been consumed.
                    throw new IllegalArgumentException("Trying to set non-nullable field pointsBalance to null.");
                } else {
                    obj.setPointsBalance(reader.nextInt());
                }
            } else if (name.equals("nextBenefitPerc")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setNextBenefitPerc(null);
                } else {
                    obj.setNextBenefitPerc(reader.nextString());
                }
            } else if (name.equals("nextBenefitPoints")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field nextBenefitPoints to null.");
                } else {
                    obj.setNextBenefitPoints(reader.nextInt());
                }
            } else if (name.equals("nextBenefitMessage")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setNextBenefitMessage(null);
                } else {
                    obj.setNextBenefitMessage(reader.nextString());
                }
            } else {
                // The value of an unknown name must still be consumed, or the next nextName call
                // would land on a value token and fail.
                reader.skipValue();
            }
        }
        // Closes the object so the reader sits just past it, ready for whatever follows in the
        // stream.
        reader.endObject();
        return obj;
    }

    /**
     * Returns the object itself when it already belongs to a Realm with the same path as the
     * target, so no duplicate row is made; an unmanaged object, whose realm is null, or one from
     * another Realm file is copied.
     */
    public static Program copyOrUpdate(Realm realm, Program object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm  != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new row and copies all five values through the getters and setters. The source is
     * put into cache, keyed by the original object, before any field is copied, so a caller can
     * map the original to its managed counterpart.
     */
    public static Program copy(Realm realm, Program newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        Program realmObject = realm.createObject(Program.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setmProgramCode(newObject.getmProgramCode());
        realmObject.setPointsBalance(newObject.getPointsBalance());
        realmObject.setNextBenefitPerc(newObject.getNextBenefitPerc());
        realmObject.setNextBenefitPoints(newObject.getNextBenefitPoints());
        realmObject.setNextBenefitMessage(newObject.getNextBenefitMessage());
        return realmObject;
    }

    /**
     * Returns an unmanaged Program holding the row's current values, or null when realmObject is
     * null or currentDepth exceeds maxDepth. The cache keeps, for each managed object, the
     * shallowest depth it was copied at: a hit at the same or a deeper depth returns the cached
     * copy unchanged, while a hit at a shallower depth refills that same instance and lowers
     * minDepth. For example, an entry cached at depth 2 is reused when reached at depth 3 but
     * refreshed when reached at depth 1.
     */
    public static Program createDetachedCopy(Program realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<Program> cachedObject = (CacheData) cache.get(realmObject);
        Program standaloneObject;
        if (cachedObject != null) {
            if (currentDepth >= cachedObject.minDepth) {
                return cachedObject.object;
            } else {
                standaloneObject = cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            standaloneObject = new Program();
            cache.put(realmObject, new CacheData(currentDepth, standaloneObject));
        }
        standaloneObject.setmProgramCode(realmObject.getmProgramCode());
        standaloneObject.setPointsBalance(realmObject.getPointsBalance());
        standaloneObject.setNextBenefitPerc(realmObject.getNextBenefitPerc());
        standaloneObject.setNextBenefitPoints(realmObject.getNextBenefitPoints());
        standaloneObject.setNextBenefitMessage(realmObject.getNextBenefitMessage());
        return standaloneObject;
    }

    @Override
    public String toString() {
        // A placeholder is returned for an invalid object so no getter below is called on it.
        if (!isValid()) {
            return "Invalid object";
        }
        // Null strings print as the word null, giving output like Program =
        // [{mProgramCode:null},{pointsBalance:0},...].
        StringBuilder stringBuilder = new StringBuilder("Program = [");
        stringBuilder.append("{mProgramCode:");
        stringBuilder.append(getmProgramCode() != null ? getmProgramCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pointsBalance:");
        stringBuilder.append(getPointsBalance());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nextBenefitPerc:");
        stringBuilder.append(getNextBenefitPerc() != null ? getNextBenefitPerc() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nextBenefitPoints:");
        stringBuilder.append(getNextBenefitPoints());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nextBenefitMessage:");
        stringBuilder.append(getNextBenefitMessage() != null ? getNextBenefitMessage() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Hashes identity rather than field values, consistent with equals, so two proxies on the
        // same row hash alike even while that row's values change.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int the same way Long.hashCode does; for row index 5 the
        // term is just 5, so result is 31 * (31 * (31 * 17 + pathHash) + tableHash) + 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a plain Program holding equal values never equals a
        // proxy.
        if (o == null || getClass() != o.getClass()) return false;

        ProgramRealmProxy aProgram = (ProgramRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aProgram.realm.getPath();
        // Null-safe comparison in which two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aProgram.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Matching path, table and row index mean both proxies point at the same stored object.
        if (row.getIndex() != aProgram.row.getIndex()) return false;

        return true;
    }

}
