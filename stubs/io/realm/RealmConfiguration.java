/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

import io.realm.internal.RealmProxyMediator;

import java.lang.reflect.Constructor;

/** Names a store; the other settings mean nothing to an in-memory store and are accepted as they are. */
public class RealmConfiguration {
    /** The app's generated mediator, which sends the classes that have a generated proxy through it; null if none. */
    static final RealmProxyMediator DEFAULT_MODULE_MEDIATOR = moduleMediator("io.realm.DefaultRealmModuleMediator");

    final String name;
    /** Where Realm would keep the file; proxies tell their Realm by it. */
    final String canonicalPath;

    RealmConfiguration(String name) {
        this.name = name;
        canonicalPath = name;
    }

    private static RealmProxyMediator moduleMediator(String className) {
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmProxyMediator) constructor.newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + className, e);
        }
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder name(String filename) {
            name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allowWritesOnUiThread) {
            return this;
        }

        public Builder allowQueriesOnUiThread(boolean allowQueriesOnUiThread) {
            return this;
        }

        public Builder inMemory() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
