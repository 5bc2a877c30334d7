/*
 * Processes the app setup reply and reports whether its envelope status code is "200". Along the
 * way it caches the full reply as setup.json in internal storage, refreshes the setup held by
 * Utils, and stores a Setup row in the default Realm. The keepCache flag in the message, true when
 * absent, picks the branch. When false, the new hash is saved, setup.json is overwritten and the
 * Realm row is keyed by that hash. When true, the row is keyed by the previously saved hash. File
 * and Realm failures are logged and skipped, while other parse failures return false.
 */
package re.touchwa.moreschi.request;

import android.content.Context;

import com.google.gson.JsonObject;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;

import re.touchwa.moreschi.model.Setup;
import re.touchwa.moreschi.util.Utils;

/**
 *
 *  Class that is called with the AppGetSetup function
 */
public class TWRAppGetSetup {

    Context mContext;
    Utils utils;

    public TWRAppGetSetup(Context context) {

        mContext = context;
        utils = Utils.getInstance(mContext);
    }


    public Boolean getSetup(JsonObject json) {
        Boolean bReturnedObject = false;
        String[] fonts = {"Roboto-Regular"};
        // Read outside the try, so a reply without "root" throws to the caller instead of
        // returning false.
        JsonObject root = json.get("root").getAsJsonObject();
        try {
            JsonObject envelope = root.get("envelope").getAsJsonObject();
            // envelope.status is fetched first, so a reply lacking it fails before anything is
            // saved.
            JsonObject status = envelope.get("status").getAsJsonObject();

            JsonObject message = root.get("message").getAsJsonObject();
            //save aJSON to internal storage
            try {
                // This write happens only when setup.json does not exist yet, so with keepCache
                // true an existing file is left as it was.
                File fSetupJsonFile = new File(mContext.getFilesDir().getAbsolutePath(),"setup.json");
                if(!fSetupJsonFile.exists()) {
                    if (fSetupJsonFile.createNewFile()) {
                        try (FileOutputStream fosSetup = new FileOutputStream(fSetupJsonFile)) {
                            fosSetup.write(json.toString().getBytes());
                            fosSetup.flush();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //end
            boolean keepCache = true;
            if(message.get("keepCache") != null) {
                keepCache = message.get("keepCache").getAsBoolean();
            }
            boolean resetJSON = true;
            boolean loadSetupFromFile = true;
            if (!keepCache) {
                String aHashTag = message.get("hash").getAsString();
                // The new hash is saved before the file and Realm steps, so it is kept even if
                // those fail.
                utils.saveSetupHash(aHashTag);

                // save setup file here
                try {
                    File fSetupJsonFile = new File(mContext.getFilesDir().getAbsolutePath(),"setup.json");
                    if(fSetupJsonFile.exists()) {
                        // Passing false truncates the file so the new reply replaces it entirely.
                        try (FileOutputStream fosSetup = new FileOutputStream(fSetupJsonFile,false)) {
                            fosSetup.write(json.toString().getBytes());
                            fosSetup.flush();
                        }
                    }else if (fSetupJsonFile.createNewFile()){
                        try (FileOutputStream fosSetup = new FileOutputStream(fSetupJsonFile)) {
                            fosSetup.write(json.toString().getBytes());
                            fosSetup.flush();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //end save setup file here
                utils.initJSONSetup(resetJSON);
                loadSetupFromFile = false;

                //save setup in realm
                Realm realm = Realm.getDefaultInstance();
                try {
                    realm.beginTransaction();
                    // copyToRealmOrUpdate needs Setup to have a primary key, and it overwrites an
                    // existing row with that key instead of adding a duplicate.
                    Setup setup = new Setup(aHashTag, utils.setupJSON.toString());
                    realm.copyToRealmOrUpdate(setup);
                    realm.commitTransaction();
                }catch (Exception e){
                    e.printStackTrace();
                    // Cancels a half-open transaction so realm.close() below does not run with a
                    // write still in progress.
                    if (realm.isInTransaction()) realm.cancelTransaction();
                }
                realm.close();
                //end save setup in realm
            }else{
                utils.initJSONSetup(resetJSON);
                loadSetupFromFile = false;
                //save setup in realm
                Realm realm = Realm.getDefaultInstance();
                try {
                    realm.beginTransaction();
                    // Keyed by the hash stored earlier in the "SHARED_SETUP" preferences under
                    // "hash", since this branch does not read the reply's hash.
                    Setup setup = new Setup(Utils.getInstance(mContext).getStringFromShared("SHARED_SETUP","hash"), utils.setupJSON.toString());
                    realm.copyToRealmOrUpdate(setup);
                    realm.commitTransaction();
                }catch (Exception e){
                    e.printStackTrace();
                    if (realm.isInTransaction()) realm.cancelTransaction();
                }
                realm.close();
                //end save setup in realm
            }
            //load setup from file
            if(loadSetupFromFile) {
                utils.initJSONSetup(resetJSON);
            }
            //end load setup from file

            // load fonts
            String fontNames = utils.getStringFromKeyInSetup("FontName");

            if (!fontNames.equalsIgnoreCase("")) {
                // A value such as "Roboto-Regular,Roboto-Bold" splits into two names; an empty
                // value keeps the single default.
                fonts = fontNames.split(",");
            }

            String statusCode = status.get("statusCode").getAsString();
            // True only for the exact string "200"; an exception anywhere earlier leaves the
            // result false.
            if (statusCode.equals("200")) bReturnedObject = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bReturnedObject;
    }

}
