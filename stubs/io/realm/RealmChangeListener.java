/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

/** Told, on the main looper, that a Realm, results or an object changed. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
