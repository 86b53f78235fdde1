/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
