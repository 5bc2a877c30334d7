/*
 * Parses an account-statement response (a Gson tree under "root") into Statement objects and
 * stores them through the Realm instance opened at construction. All existing Statement rows are
 * cleared first in their own transaction, and then the message's statements are parsed. Only when
 * the envelope status code is "200" is the first User's statements list replaced inside a second
 * transaction. getContent returns true on that path and false otherwise.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import org.json.JSONObject;

import re.touchwa.moreschi.model.Statement;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.util.TWRLog;
import re.touchwa.moreschi.util.Utils;

public class TWRGetAccountStatementRequest {
    Context mContext;
    Utils utils;
    /**
     * Opened once in the constructor; because Realm instances are confined to their thread,
     * getContent must run on the thread that created this object.
     */
    Realm realm;

    public TWRGetAccountStatementRequest(Context c) {
        mContext = c;
        utils = Utils.getInstance(mContext);
        realm = Realm.getDefaultInstance();
    }


    public Object getContent(JsonObject response) {
        RealmList<Statement> statementArrayList = new RealmList<>();
        TWRLog.d(getClass().getSimpleName() + ".run(tag)");
        JsonObject rootData = response.get("root").getAsJsonObject();
        RealmResults<Statement> myStatements = realm.where(Statement.class).findAll();

        // Stored statements are removed before parsing, so they stay removed even if parsing or
        // the status check later fails.
        if (myStatements.size() > 0) {
            try {
                realm.beginTransaction();
                myStatements.clear();
                realm.commitTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        try {

            JsonObject message = rootData.get("message").getAsJsonObject();
            JsonObject statusEnvelope = rootData.get("envelope").getAsJsonObject().get("status").getAsJsonObject();

            if (message != null) {
                JsonArray statements = message.get("statements").getAsJsonArray();
                for (int i = 0; i < statements.size(); i++) {
                    Statement statement = Statement.fromJSON(new JSONObject(statements.get(i).getAsJsonObject().toString()));
                    statementArrayList.add(statement);
                }
            }

            if (statusEnvelope.get("statusCode").getAsString().equals("200")) {
                realm.beginTransaction();
                // Assumes at least one User row exists; if findFirst returns null this throws, and
                // the catch turns that into false.
                realm.where(User.class).findFirst().getStatements().clear();
                realm.where(User.class).findFirst().getStatements().addAll(statementArrayList);
                realm.commitTransaction();
                return true;
            }
            realm.commitTransaction();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                realm.commitTransaction();
            } catch (Exception ex) {
            }
            return false;
        }
    }
}
