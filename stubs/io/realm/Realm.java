/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Realm API the app calls, over an in-memory store per configuration. As in Realm 10, getDefaultInstance() before
 * init(Context) (or setDefaultConfiguration) throws IllegalStateException. Writes outside a transaction throw
 * IllegalStateException; a duplicate primary key throws RealmPrimaryKeyConstraintException.
 */
public class Realm extends BaseRealm {
    private static RealmConfiguration defaultConfiguration;
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "realm-async-transaction");
        thread.setDaemon(true);
        return thread;
    });

    private Realm(RealmConfiguration configuration, RealmStore store) {
        super(configuration, store);
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        RealmStore store = RealmStore.of(configuration);
        Realm realm = store.local.get();
        if (realm == null || realm.isClosed()) {
            realm = new Realm(configuration, store);
            store.local.set(realm);
        }
        realm.references++;
        return realm;
    }

    /** Empties the configuration's store (Realm deletes its file). */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        RealmStore store = RealmStore.of(configuration);
        store.delete(store.allRows());
        store.changed();
        return true;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkWrite();
        return store.create(clazz, false, null);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkWrite();
        return store.create(clazz, true, primaryKeyValue);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkWrite();
        return store.copyIn(object, false, new IdentityHashMap<>());
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkWrite();
        return store.copyIn(object, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkWrite();
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(store.copyIn(object, true, done));
        }
        return managed;
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public void insert(Collection<? extends RealmModel> objects) {
        objects.forEach(this::insert);
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        objects.forEach(this::insertOrUpdate);
    }

    private static void checkCopyable(RealmModel object) {
        if (!RealmObject.isManaged(object) || !RealmObject.isValid(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkIfValid();
        checkCopyable(realmObject);
        return store.copyOut(realmObject, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkIfValid();
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            checkCopyable(object);
            copies.add(store.copyOut(object, done));
        }
        return copies;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkWrite();
        store.delete(store.rows(clazz));
    }

    /** Runs the transaction in a write; the write is cancelled (not rolled back, see cancelTransaction) if it throws. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    /**
     * Runs the transaction on a background thread with its own instance; onSuccess or onError then runs on the calling
     * thread's looper (an error with no onError is thrown there).
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
            Transaction.OnError onError) {
        checkIfValid();
        Handler caller = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        RealmConfiguration configuration = getConfiguration();
        ASYNC.execute(() -> {
            try (Realm realm = getInstance(configuration)) {
                realm.executeTransaction(transaction);
            } catch (Throwable e) {
                caller.post(() -> {
                    if (onError == null) {
                        throw new IllegalStateException("Async transaction failed", e);
                    }
                    onError.onError(e);
                });
                return;
            }
            if (onSuccess != null) {
                caller.post(onSuccess::onSuccess);
            }
        });
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        checkIfValid();
        store.listen(this, this, listener);
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        store.unlisten(this, listener);
    }

    public void removeAllChangeListeners() {
        store.unlisten(this, null);
    }
}
