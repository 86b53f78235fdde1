/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/**
 * The live result of a query: it runs its query again when the store has changed since it was last read. Iterators
 * walk a snapshot, so a loop may delete what it walks over.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final Predicate<Object> condition;
    private final Comparator<Object> order;
    private List<E> rows;
    private long seen;

    RealmResults(RealmQuery<E> query, Predicate<Object> condition, Comparator<Object> order) {
        this.query = query;
        this.condition = condition;
        this.order = order;
    }

    @SuppressWarnings("unchecked")
    List<E> current() {
        long version = RealmStore.VERSION.get();
        if (rows == null || version != seen) {
            List<E> found = new ArrayList<>();
            for (Object o : query.source.get()) {
                if (condition.test(o)) {
                    found.add((E) o);
                }
            }
            if (order != null) {
                found.sort(order);
            }
            rows = found;
            seen = version;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return query.managed(current().get(index));
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public Iterator<E> iterator() {
        List<E> rows = new ArrayList<>(current());
        rows.replaceAll(query::managed);
        return Collections.unmodifiableList(rows).iterator();
    }

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    public E last() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(size() - 1);
    }

    public boolean isValid() {
        return query.realm == null || !query.realm.isClosed();
    }

    public boolean isLoaded() {
        return true;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(query.realm, query.store, query.clazz, this::current);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return where().sort(fieldName1, sortOrder1, fieldName2, sortOrder2).findAll();
    }

    public Number sum(String fieldName) {
        return where().sum(fieldName);
    }

    public boolean deleteAllFromRealm() {
        List<E> all = new ArrayList<>(current());
        if (all.isEmpty()) {
            return false;
        }
        query.store.checkWrite();
        query.store.delete(all);
        return true;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // Nothing is checked here. Realm throws IllegalArgumentException for a null listener, and
        // IllegalStateException for a closed Realm or a thread without a looper. This stub also
        // calls back on the main looper, whatever thread registered the listener.
        query.store.listen(query.realm, this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // A null listener removes every listener of these results here, where Realm throws
        // IllegalArgumentException.
        query.store.unlisten(this, listener);
    }

    public void removeAllChangeListeners() {
        query.store.unlisten(this, null);
    }
}
