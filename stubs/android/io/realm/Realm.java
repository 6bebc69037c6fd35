/*
 * Stand-in of Realm's io.realm.Realm for this build. The Realm AAR loads Android native code,
 * which cannot run on this JVM. Written from the app's calls: the objects live in one in-memory
 * store shared by every Realm instance of the process, and only the members the app calls are here.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance per thread, counted like the library's: each getDefaultInstance adds a reference
 * and each close drops one. Writes are allowed only inside a write transaction.
 */
public class Realm {
    private static final Map<Class<?>, List<RealmObject>> STORE = new HashMap<>();
    private static final ThreadLocal<Realm> INSTANCES = new ThreadLocal<>();
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private int references;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        if (applicationContext == null) {
            Context appContext = context.getApplicationContext();
            applicationContext = appContext != null ? appContext : context;
            if (defaultConfiguration == null) {
                defaultConfiguration = new RealmConfiguration.Builder().build();
            }
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Realm realm = INSTANCES.get();
        if (realm == null) {
            realm = new Realm(defaultConfiguration);
            INSTANCES.set(realm);
        }
        realm.references++;
        return realm;
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changes cannot be committed outside a write transaction.");
        }
        inTransaction = false;
    }

    /**
     * Stores each object of the list (the same instances, not copies). Objects already stored
     * stay as they are.
     */
    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        checkInTransaction();
        List<E> stored = new ArrayList<>();
        synchronized (STORE) {
            for (E object : objects) {
                if (object == null) {
                    throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
                }
                if (!object.managed) {
                    List<RealmObject> list = STORE.get(object.getClass());
                    if (list == null) {
                        list = new ArrayList<>();
                        STORE.put(object.getClass(), list);
                    }
                    list.add(object);
                    object.managed = true;
                }
                stored.add(object);
            }
        }
        return stored;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Drops one reference. The last close ends this thread's instance; an open write transaction
     * is left behind with it.
     */
    public void close() {
        if (references == 0) {
            return;
        }
        references--;
        if (references == 0) {
            inTransaction = false;
            if (INSTANCES.get() == this) {
                INSTANCES.remove();
            }
        }
    }

    /** The stored objects of a class, in the order they were stored. */
    static List<RealmObject> stored(Class<?> clazz) {
        synchronized (STORE) {
            List<RealmObject> list = STORE.get(clazz);
            return list != null ? new ArrayList<>(list) : new ArrayList<RealmObject>();
        }
    }

    static void remove(RealmObject object) {
        synchronized (STORE) {
            List<RealmObject> list = STORE.get(object.getClass());
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == object) {
                        list.remove(i);
                        break;
                    }
                }
            }
            object.managed = false;
        }
    }

    /** This thread's open instance, or null. */
    static Realm current() {
        return INSTANCES.get();
    }

    void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private void checkOpen() {
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
