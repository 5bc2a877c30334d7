/*
 * Replaces the stored user's loyalty programs with the programs from a Gson response. getContent
 * parses root.message.programs into Program objects, then clears the first User's program list and
 * adds the new ones in one Realm transaction, returning true. A non-success Result or any failure
 * inside the try returns false. The Realm opened in the constructor is closed at the end of
 * getContent, so each call needs a fresh instance.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmList;

import org.json.JSONObject;

import re.touchwa.moreschi.model.Program;
import re.touchwa.moreschi.model.User;
import re.touchwa.moreschi.util.TWRLog;
import re.touchwa.moreschi.util.Utils;

public class TWRRefreshPointsRequest {

    Context mContext = null;

    Realm realm = null;

    Utils utils = null;

    public TWRRefreshPointsRequest(Context context) {
        this.mContext = context;
        utils = Utils.getInstance(mContext);
        realm = Realm.getDefaultInstance();
    }

    public Object getContent(JsonObject response) {
        Object output = null;
        RealmList<Program> programs = new RealmList<>() ;
        TWRLog.d(this.getClass().getSimpleName() + ".run(tag)");
        // This line sits outside the try, so a response without "root" throws to the caller rather
        // than returning false.
        JsonObject root = response.get("root").getAsJsonObject();
        try {
            JsonObject message = root.get("message").getAsJsonObject();
            if (message.get("Result").getAsString().equals("success")) {
                JsonArray jsonArray = message.get("programs").getAsJsonArray();

                for (int i = 0; i< jsonArray.size(); i++) {
                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                    // Each element goes through its string form into an org.json JSONObject,
                    // because Program.fromJSON takes org.json rather than Gson.
                    Program program = Program.fromJSON(new JSONObject(jsonObject.toString()));
                    programs.add(program);
                }
                // All programs are parsed before the transaction opens, so a malformed entry fails
                // without touching the stored list.
                realm.beginTransaction();
                // Takes the first User found. If none is stored, the call on null throws, and the
                // catch below cancels the transaction.
                User currentUser = realm.where(User.class).findFirst();
                currentUser.getPrograms().clear();
                currentUser.getPrograms().addAll(programs);
                realm.commitTransaction();

                output = true;
            } else {
                if (realm.isInTransaction()) {
                    realm.commitTransaction();
                }
                output = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Cancels, so changes made before the failure inside the transaction, such as the
            // clear(), are rolled back.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            output = false;
        }

        realm.close();
        return output;

    }
}
