// Stand-in for Realm (io.realm) used by MergeTemplateFragment, ChangeActionTagActivity, TagEditActivity,
// TemplateActivity and the application class; not the real library (its native engine is Android-only).
// An in-memory object store for the life of the process: instances opened with the same configuration
// name share one set of objects. Objects are made by createObject inside a transaction; the caller
// then sets their fields directly (no rollback). Queries read fields by name.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Realm {

    private static final Map<String, Map<Class<?>, List<RealmObject>>> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, List<RealmObject>> store;
    private boolean inTransaction;
    private boolean closed;

    private Realm(Map<Class<?>, List<RealmObject>> store) {
        this.store = store;
    }

    /** Must run once (usually in the Application) before getDefaultInstance. */
    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before calling this method.");
        }
        return getInstance(defaultConfiguration);
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Map<Class<?>, List<RealmObject>> store = STORES.get(configuration.name);
        if (store == null) {
            store = new HashMap<>();
            STORES.put(configuration.name, store);
        }
        return new Realm(store);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction.");
        inTransaction = true;
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("Not in a write transaction.");
        inTransaction = false;
    }

    /** Runs the transaction body between beginTransaction and commitTransaction. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            inTransaction = false;
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Makes and keeps a new object of the class (its no-argument constructor); the caller sets its fields. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        E object;
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a no-argument constructor", e);
        }
        synchronized (store) {
            List<RealmObject> list = store.get(clazz);
            if (list == null) {
                list = new ArrayList<>();
                store.put(clazz, list);
            }
            list.add(object);
        }
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /** The objects of the class, in the order they were made. */
    <E extends RealmObject> List<E> objects(Class<E> clazz) {
        checkOpen();
        List<E> out = new ArrayList<>();
        synchronized (store) {
            List<RealmObject> list = store.get(clazz);
            if (list != null) {
                for (RealmObject o : list) out.add(clazz.cast(o));
            }
        }
        return out;
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed.");
    }
}
