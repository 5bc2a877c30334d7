// Stand-in for io.realm.RealmConfiguration of Realm Java 0.87 (in-memory Realm replacement).
package io.realm;

import android.content.Context;

import io.realm.internal.ImplicitTransaction;

import java.io.File;

/**
 * Names a Realm ("default.realm" in the app's files directory) and owns its content. The content
 * lives in memory only: every configuration built starts empty, and all Realm instances opened
 * with the same configuration share it.
 */
public class RealmConfiguration {

    private final String path;
    final ImplicitTransaction transaction;

    private RealmConfiguration(Builder builder) {
        path = new File(builder.folder, builder.fileName).getAbsolutePath();
        transaction = new ImplicitTransaction(path);
    }

    public String getPath() {
        return path;
    }

    public static class Builder {

        private final File folder;
        private final String fileName = "default.realm";

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("A non-null Context must be provided");
            }
            folder = context.getFilesDir();
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
