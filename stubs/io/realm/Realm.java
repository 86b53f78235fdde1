/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Realm API the app calls, over an in-memory store per configuration. As in Realm 10, getDefaultInstance() before
 * init(Context) (or setDefaultConfiguration) throws IllegalStateException. Writes outside a transaction throw
 * IllegalStateException; a duplicate primary key throws RealmPrimaryKeyConstraintException. The classes that have a
 * generated proxy go through the app's mediator and their proxies; the others are stored by reflection.
 */
public class Realm extends BaseRealm {
    private static RealmConfiguration defaultConfiguration;
    /**
     * Every async transaction runs in turn on this one daemon thread, whereas Realm runs them on a
     * pool of threads.
     */
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "realm-async-transaction");
        thread.setDaemon(true);
        return thread;
    });

    private static final RealmProxyMediator mediator = RealmConfiguration.DEFAULT_MODULE_MEDIATOR;
    final RealmSchema schema;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        super(configuration, store);
        schema = new RealmSchema(store, mediator);
    }

    private static boolean proxied(Object object) {
        Class<?> clazz = object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
        return mediator != null && mediator.getModelClasses().contains(clazz);
    }

    /** What the app is given for a stored instance: for a class with a generated proxy, a proxy on this Realm. */
    @SuppressWarnings("unchecked")
    <E> E managed(E stored) {
        if (stored == null || !proxied(stored)) {
            return stored;
        }
        Class<RealmModel> clazz = (Class<RealmModel>) stored.getClass();
        return (E) mediator.newInstance(clazz, this, schema.getTable(clazz).getUncheckedRow(((RealmObject) stored).realmKey),
                schema.getColumnInfo(clazz), false, Collections.emptyList());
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
        // The store is emptied even while instances of it are open, and true is always returned;
        // Realm throws IllegalStateException when the Realm is still open.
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
        return managed(store.create(clazz, false, null));
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkWrite();
        return managed(store.create(clazz, true, primaryKeyValue));
    }

    private <E extends RealmModel> E copy(E object, boolean update, Map<RealmModel, RealmObjectProxy> cache,
            Map<Object, Object> done) {
        return proxied(object) ? mediator.copyOrUpdate(this, object, update, cache, EnumSet.noneOf(ImportFlag.class))
                : store.copyIn(object, update, done);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkWrite();
        return copy(object, false, new HashMap<>(), new IdentityHashMap<>());
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkWrite();
        return copy(object, true, new HashMap<>(), new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkWrite();
        Map<RealmModel, RealmObjectProxy> cache = new HashMap<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(copy(object, true, cache, done));
        }
        return managed;
    }

    public void insert(RealmModel object) {
        checkWrite();
        if (proxied(object)) {
            mediator.insert(this, object, new HashMap<>());
        } else {
            store.copyIn(object, false, new IdentityHashMap<>());
        }
    }

    public void insert(Collection<? extends RealmModel> objects) {
        checkWrite();
        if (!objects.isEmpty() && proxied(objects.iterator().next())) {
            mediator.insert(this, objects);
        } else {
            objects.forEach(this::insert);
        }
    }

    public void insertOrUpdate(RealmModel object) {
        checkWrite();
        if (proxied(object)) {
            mediator.insertOrUpdate(this, object, new HashMap<>());
        } else {
            store.copyIn(object, true, new IdentityHashMap<>());
        }
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        checkWrite();
        if (!objects.isEmpty() && proxied(objects.iterator().next())) {
            mediator.insertOrUpdate(this, objects);
        } else {
            objects.forEach(this::insertOrUpdate);
        }
    }

    private static void checkCopyable(RealmModel object) {
        if (!RealmObject.isManaged(object) || !RealmObject.isValid(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    private <E extends RealmModel> E copyOut(E realmObject, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache,
            Map<Object, Object> done) {
        checkCopyable(realmObject);
        return proxied(realmObject) ? mediator.createDetachedCopy(realmObject, Integer.MAX_VALUE, cache)
                : store.copyOut(realmObject, done);
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkIfValid();
        return copyOut(realmObject, new HashMap<>(), new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkIfValid();
        Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache = new HashMap<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add(copyOut(object, cache, done));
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

    /**
     * Returns nothing, whereas Realm's executeTransactionAsync returns a RealmAsyncTask that can
     * cancel the transaction.
     */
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
        // A calling thread without a looper gets its callbacks on the main looper; Realm throws
        // IllegalStateException for async transactions with callbacks started from such a thread.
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
        // Unlike Realm, a closed instance or a null listener is not refused here, and a null
        // listener removes all of them.
        store.unlisten(this, listener);
    }

    public void removeAllChangeListeners() {
        store.unlisten(this, null);
    }
}
