/* Stand-in for Realm Java 10.x (io.realm.internal), in memory: see README. */
package io.realm.internal;

/** One stored object, its values addressed by column key. */
public interface Row {
    long getLong(long columnKey);

    void setLong(long columnKey, long value);

    boolean getBoolean(long columnKey);

    void setBoolean(long columnKey, boolean value);

    String getString(long columnKey);

    void setString(long columnKey, String value);

    void setNull(long columnKey);

    long getObjectKey();

    Table getTable();
}
