/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

/** Told, on the main looper, which fields of a managed object changed, or that it was deleted. */
public interface RealmObjectChangeListener<T extends RealmModel> {
    void onChange(T t, ObjectChangeSet changeSet);
}
