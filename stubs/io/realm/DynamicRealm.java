/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

/** The type RealmMigration.migrate receives; no migration ever runs here, so it has no members. */
public final class DynamicRealm {
    private DynamicRealm() {
    }
}
