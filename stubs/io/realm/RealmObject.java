/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

import java.util.Collections;

/**
 * Base class of the stored models. A managed object is the stored instance itself: it stays valid until it is deleted.
 */
public abstract class RealmObject implements RealmModel {
    /** The store that manages this instance, null while unmanaged. */
    transient RealmStore realmStore;
    transient boolean realmDeleted;

    public final boolean isValid() {
        return !realmDeleted;
    }

    public final boolean isManaged() {
        return realmStore != null;
    }

    public final boolean isLoaded() {
        return true;
    }

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (realmDeleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        realmStore.checkWrite();
        realmStore.delete(Collections.singletonList(this));
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        return !(object instanceof RealmObject) || ((RealmObject) object).isValid();
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return object instanceof RealmObject && ((RealmObject) object).isManaged();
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
        if (realmStore != null) {
            realmStore.unlisten(this, listener);
        }
    }

    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        if (realmStore != null) {
            realmStore.unlisten(this, listener);
        }
    }

    public final void removeAllChangeListeners() {
        if (realmStore != null) {
            realmStore.unlisten(this, null);
        }
    }

    private void listen(Object listener) {
        if (realmStore == null) {
            throw new IllegalArgumentException("Only RealmObjects managed by Realm can register change listeners.");
        }
        realmStore.listen(realmStore.open(), this, listener);
    }
}
