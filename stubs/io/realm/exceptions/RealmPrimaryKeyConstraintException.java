/* Stand-in for Realm Java 10.x (io.realm.exceptions), in memory: see README. */
package io.realm.exceptions;

/** A new object's primary key is already stored (createObject, copyToRealm, insert). */
public class RealmPrimaryKeyConstraintException extends IllegalArgumentException {
    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
