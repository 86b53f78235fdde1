/* Stand-in for Realm Java 10.x (io.realm.exceptions), in memory: see README. */
package io.realm.exceptions;

/** A Realm call that cannot be done, such as changing a stored primary key. */
public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }
}
