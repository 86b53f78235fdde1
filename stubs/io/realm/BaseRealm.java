/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsSharedRealm;
import io.realm.internal.Row;

import java.io.Closeable;
import java.util.List;

/**
 * An open reference to the store of one configuration, on one thread: getInstance hands out the thread's instance and
 * counts it; the last close() closes it. A write transaction holds the store's write lock (other threads wait).
 */
public abstract class BaseRealm implements Closeable {
    /** What a generated proxy binds to as it is built (its constructor reads it), on this thread. */
    static final ThreadLocal<RealmObjectContext> objectContext = ThreadLocal.withInitial(RealmObjectContext::new);

    final RealmConfiguration configuration;
    final RealmStore store;
    final long threadId = Thread.currentThread().getId();
    final OsSharedRealm sharedRealm = new OsSharedRealm(RealmStore.VERSION::get);
    int references;
    private boolean closed;
    private boolean inTransaction;

    BaseRealm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    /** The in-memory store keeps no frozen versions. */
    public boolean isFrozen() {
        return false;
    }

    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkWrite() {
        checkIfValid();
        store.checkWrite();
    }

    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkIfValid();
        endTransaction();
    }

    /** Ends the write. Unlike Realm, what was written stays: the store keeps no copy to roll back to. */
    public void cancelTransaction() {
        checkIfValid();
        endTransaction();
    }

    private void endTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changes cannot be committed or cancelled outside of a write transaction.");
        }
        try {
            store.adoptAll();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
            store.changed();
        }
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void refresh() {
        checkIfValid();
    }

    public boolean isEmpty() {
        checkIfValid();
        return store.isEmpty();
    }

    public void deleteAll() {
        checkWrite();
        store.delete(store.allRows());
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Gives back one reference; the last one closes the instance, ends an open write and drops its listeners. */
    @Override
    public void close() {
        if (closed || --references > 0) {
            return;
        }
        closed = true;
        if (inTransaction) {
            inTransaction = false;
            store.writeLock.unlock();
            store.changed();
        }
        store.unlistenRealm((Realm) this);
    }

    static final class RealmObjectContext {
        BaseRealm realm;
        Row row;
        ColumnInfo columnInfo;
        boolean acceptDefaultValue;
        List<String> excludeFields;

        void clear() {
            realm = null;
            row = null;
            columnInfo = null;
            acceptDefaultValue = false;
            excludeFields = null;
        }
    }
}
