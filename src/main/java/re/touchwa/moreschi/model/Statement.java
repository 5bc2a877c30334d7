/*
 * Represents one statement entry as a Realm object whose seven fields are all plain strings.
 * fromJSON fills them from a server JSON object, and getters and setters then read or change them.
 * Because the timestamp and points are kept as text, any date or number handling is left to the
 * code that reads them.
 */
package re.touchwa.moreschi.model;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending RealmObject lets instances be stored in Realm; an object made with new stays unmanaged
 * until it is copied into a Realm.
 */
public class Statement extends RealmObject {

     private String when;
     private String operationToken;
     private String store;
     private String storeAddress;
     private String operationType;
     private String operationDescription;
     private String points;

    /**
     * Reads each key with optString and an empty-string fallback, so nothing is thrown for a
     * missing key. For example, a response without "storeAddress" yields a Statement whose
     * storeAddress is "" rather than null.
     */
    public static Statement fromJSON(JSONObject statementJSON) throws JSONException {
        Statement statement = new Statement();
        statement.setWhen(statementJSON.optString("when", ""));
        statement.setOperationToken(statementJSON.optString("operationToken", ""));
        statement.setStore(statementJSON.optString("store", ""));
        statement.setStoreAddress(statementJSON.optString("storeAddress", ""));
        statement.setOperationType(statementJSON.optString("operationType", ""));
        statement.setOperationDescription(statementJSON.optString("operationDescription", ""));
        statement.setPoints(statementJSON.optString("points", ""));
        return statement;

    }

    public String getOperationToken() {
        return operationToken;
    }

    public void setOperationToken(String operationToken) {
        this.operationToken = operationToken;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getOperationDescription() {
        return operationDescription;
    }

    public void setOperationDescription(String operationDescription) {
        this.operationDescription = operationDescription;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }
}
