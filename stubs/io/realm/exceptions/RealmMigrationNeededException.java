/* Stand-in for Realm Java 10.x (io.realm.exceptions), in memory: see README. */
package io.realm.exceptions;

/** Thrown by Realm when a stored schema needs a migration; the in-memory store never needs one. */
public final class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String canonicalRealmPath, String message) {
        super(message + " (" + canonicalRealmPath + ")");
    }
}
