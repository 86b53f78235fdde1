/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

import java.util.Collections;

/**
 * Base class of the stored models. A managed object of a class without a generated proxy is the stored instance
 * itself; one of a class with a proxy is a proxy whose row is a stored instance. It stays valid until it is deleted.
 */
public abstract class RealmObject implements RealmModel {
    /** The store that manages this instance, null while unmanaged. */
    transient RealmStore realmStore;
    transient boolean realmDeleted;
    /** The object key of a stored instance. */
    transient long realmKey;

    /** A generated proxy binds itself to what it is being built for before its own constructor runs. */
    public RealmObject() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /** The stored instance this object stands for (a proxy: its row's; null once deleted), or this object. */
    final RealmObject stored() {
        if (!(this instanceof RealmObjectProxy)) {
            return this;
        }
        Row row = ((RealmObjectProxy) this).realmGet$proxyState().row;
        return ((RealmStore.StoreTable) row.getTable()).holder(row.getObjectKey());
    }

    private RealmStore store() {
        RealmObject stored = stored();
        return stored == null ? null : stored.realmStore;
    }

    public final boolean isValid() {
        RealmObject stored = stored();
        return stored != null && !stored.realmDeleted;
    }

    public final boolean isManaged() {
        return this instanceof RealmObjectProxy || realmStore != null;
    }

    public final boolean isLoaded() {
        return true;
    }

    public final void deleteFromRealm() {
        if (!isManaged()) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (!isValid()) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        store().checkWrite();
        store().delete(Collections.singletonList(stored()));
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        return !(object instanceof RealmObject) || ((RealmObject) object).isValid();
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return object instanceof RealmObject && ((RealmObject) object).isManaged();
    }

    public static <E extends RealmModel> boolean isFrozen(E object) {
        return object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().realm.isFrozen();
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        ((RealmObject) object).deleteFromRealm();
    }

    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        listen(listener);
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        listen(listener);
    }

    public final <E extends RealmModel> void removeChangeListener(RealmObjectChangeListener<E> listener) {
        if (store() != null) {
            store().unlisten(this, listener);
        }
    }

    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        if (store() != null) {
            store().unlisten(this, listener);
        }
    }

    public final void removeAllChangeListeners() {
        if (store() != null) {
            store().unlisten(this, null);
        }
    }

    private void listen(Object listener) {
        RealmStore store = store();
        if (store == null) {
            throw new IllegalArgumentException("Only RealmObjects managed by Realm can register change listeners.");
        }
        store.listen(store.open(), this, listener);
    }
}
