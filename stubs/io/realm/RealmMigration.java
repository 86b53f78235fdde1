/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

/** Accepted by RealmConfiguration.Builder; never run, as the in-memory store starts empty at each launch. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
