// Stand-in for the DefaultRealmModuleMediator that Realm Java 0.87's annotation processor generates
// for the app's models (in-memory Realm replacement). It joins the three proxies of the tree
// (Statement, Program, AuthenticationToken) and knows the two models that have no proxy (User,
// Setup), which the Realm stores as plain instances.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;

import java.util.HashMap;
import java.util.Map;

import re.touchwa.moreschi.model.AuthenticationToken;
import re.touchwa.moreschi.model.Program;
import re.touchwa.moreschi.model.Setup;
import re.touchwa.moreschi.model.Statement;
import re.touchwa.moreschi.model.User;

@SuppressWarnings("unchecked")
final class DefaultRealmModuleMediator {

    private DefaultRealmModuleMediator() {
    }

    /**
     * Creates the proxied models' tables when absent and checks them against the proxies' schema.
     */
    static Map<Class<? extends RealmObject>, ColumnInfo> initAndValidateTables(ImplicitTransaction transaction) {
        Map<Class<? extends RealmObject>, ColumnInfo> columnInfos = new HashMap<Class<? extends RealmObject>, ColumnInfo>();
        StatementRealmProxy.initTable(transaction);
        columnInfos.put(Statement.class, StatementRealmProxy.validateTable(transaction));
        ProgramRealmProxy.initTable(transaction);
        columnInfos.put(Program.class, ProgramRealmProxy.validateTable(transaction));
        AuthenticationTokenRealmProxy.initTable(transaction);
        columnInfos.put(AuthenticationToken.class, AuthenticationTokenRealmProxy.validateTable(transaction));
        return columnInfos;
    }

    static boolean hasProxy(Class<? extends RealmObject> clazz) {
        return clazz == Statement.class || clazz == Program.class || clazz == AuthenticationToken.class;
    }

    static Class<? extends RealmObject> getModelClass(RealmObject object) {
        if (object instanceof RealmObjectProxy) {
            return (Class<? extends RealmObject>) object.getClass().getSuperclass();
        }
        return object.getClass();
    }

    static String getTableName(Class<? extends RealmObject> clazz) {
        if (clazz == Statement.class) {
            return StatementRealmProxy.getTableName();
        } else if (clazz == Program.class) {
            return ProgramRealmProxy.getTableName();
        } else if (clazz == AuthenticationToken.class) {
            return AuthenticationTokenRealmProxy.getTableName();
        }
        throw new IllegalArgumentException(clazz.getName() + " is not stored in a table.");
    }

    static <E extends RealmObject> E newInstance(Class<E> clazz, ColumnInfo columnInfo) {
        if (clazz == Statement.class) {
            return clazz.cast(new StatementRealmProxy(columnInfo));
        } else if (clazz == Program.class) {
            return clazz.cast(new ProgramRealmProxy(columnInfo));
        } else if (clazz == AuthenticationToken.class) {
            return clazz.cast(new AuthenticationTokenRealmProxy(columnInfo));
        }
        throw new IllegalArgumentException(clazz.getName() + " has no proxy.");
    }

    static <E extends RealmObject> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        Class<? extends RealmObject> clazz = getModelClass(object);
        if (clazz == Statement.class) {
            return (E) StatementRealmProxy.copyOrUpdate(realm, (Statement) object, update, cache);
        } else if (clazz == Program.class) {
            return (E) ProgramRealmProxy.copyOrUpdate(realm, (Program) object, update, cache);
        } else if (clazz == AuthenticationToken.class) {
            return (E) AuthenticationTokenRealmProxy.copyOrUpdate(realm, (AuthenticationToken) object, update, cache);
        }
        throw new IllegalArgumentException(clazz.getName() + " has no proxy.");
    }

    /**
     * The primary key of a model stored without a proxy: User by its session token, Setup by its
     * key.
     */
    static Object getPrimaryKey(RealmObject object) {
        if (object instanceof User) {
            return ((User) object).getmToken();
        } else if (object instanceof Setup) {
            return ((Setup) object).getSetupKey();
        }
        throw new IllegalArgumentException(object.getClass().getName() + " has no primary key.");
    }

    /**
     * Makes the list fields of a stored object managed by realm.
     */
    static void manageLists(Realm realm, RealmObject object) {
        if (object instanceof User) {
            User user = (User) object;
            manage(realm, user.getPrograms());
            manage(realm, user.getStatements());
            manage(realm, user.getAuthenticationTokens());
        }
    }

    private static void manage(Realm realm, RealmList<?> list) {
        if (list != null) {
            list.manage(realm);
        }
    }
}
