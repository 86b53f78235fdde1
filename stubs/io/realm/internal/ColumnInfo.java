/* Stand-in for Realm Java 10.x (io.realm.internal), in memory: see README. */
package io.realm.internal;

/** A generated proxy's column keys, one per field, looked up by name in the stored schema. */
public abstract class ColumnInfo {
    protected ColumnInfo(int mapSize, boolean mutable) {
    }

    protected final long addColumnDetails(String javaName, String internalName, OsObjectSchemaInfo objectSchemaInfo) {
        return objectSchemaInfo.columnKey(internalName);
    }

    /** Copies the keys of another instance (Realm does so when a schema changes; the in-memory one never does). */
    protected abstract void copy(ColumnInfo src, ColumnInfo dst);
}
