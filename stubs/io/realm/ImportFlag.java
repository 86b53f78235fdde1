/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

/** Options of copyToRealm and insert; the in-memory store always writes every value. */
public enum ImportFlag {
    CHECK_SAME_VALUES_BEFORE_SET
}
