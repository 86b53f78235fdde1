/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Unmanaged, a plain list. Managed (a field of a managed object), its writes need a write transaction and an
 * unmanaged model added to it is copied in (upsert by primary key); clear() and remove() only unlink.
 */
public class RealmList<E> extends ArrayList<E> {
    /** The managed object whose field this list is; null while unmanaged. */
    transient RealmObject owner;

    public boolean isManaged() {
        return owner != null;
    }

    public boolean isValid() {
        return owner == null || owner.isValid();
    }

    public RealmQuery<E> where() {
        RealmStore store = owner == null ? null : owner.realmStore;
        return new RealmQuery<>(store == null ? null : store.open(), store, null, () -> this);
    }

    public boolean deleteAllFromRealm() {
        if (owner == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        if (isEmpty()) {
            return false;
        }
        owner.realmStore.checkWrite();
        owner.realmStore.delete(new ArrayList<>(this));
        return true;
    }

    private E in(E e) {
        write();
        return owner != null && e instanceof RealmModel ? owner.realmStore.copyIn(e, true, new IdentityHashMap<>()) : e;
    }

    private void write() {
        if (owner != null) {
            owner.realmStore.checkWrite();
            RealmStore.touch();
        }
    }

    @Override
    public boolean add(E e) {
        return super.add(in(e));
    }

    @Override
    public void add(int index, E e) {
        super.add(index, in(e));
    }

    @Override
    public E set(int index, E e) {
        return super.set(index, in(e));
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        for (E e : c) {
            add(e);
        }
        return !c.isEmpty();
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        for (E e : c) {
            add(index++, e);
        }
        return !c.isEmpty();
    }

    @Override
    public E remove(int index) {
        write();
        return super.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        write();
        return super.remove(o);
    }

    @Override
    public void clear() {
        write();
        super.clear();
    }

    /** The store sets a managed list's elements without the checks above. */
    @SuppressWarnings("unchecked")
    void replace(List<?> items) {
        super.clear();
        super.addAll((Collection<? extends E>) items);
    }
}
