// Stand-in for com.google.android.gms.iid.InstanceID (Play services). Google's push service that
// hands out tokens is not here: the instance id is made once per install and kept in the app's
// SharedPreferences, and each token is computed from it, the app id, the sender and the scope.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Identity of this app install, and the tokens that let senders reach it.
 */
public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid";
    private static final String KEY_ID = "id";
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private final Context mContext;

    private InstanceID(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * The id of this install, made on first use.
     */
    public String getId() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            byte[] bytes = new byte[8];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, FLAGS);
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    /**
     * A token that lets authorizedEntity (the sender id) send to this install for the scope.
     * The same arguments give the same token for as long as the app stays installed.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String id = getId();
        String source = mContext.getPackageName() + "|" + authorizedEntity + "|" + scope + "|" + id;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            return id + ":" + Base64.encodeToString(digest, FLAGS);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        return getToken(authorizedEntity, scope, null);
    }
}
