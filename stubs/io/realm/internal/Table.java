/* Stand-in for Realm Java 10.x (io.realm.internal), in memory: see README. */
package io.realm.internal;

import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stored objects of one class, addressed by object key and column key; the store implements it. The static
 * "native" calls of the generated proxies find their table by its native pointer, a handle in this registry.
 */
public abstract class Table {
    public static final long NO_MATCH = -1;
    private static final AtomicLong POINTERS = new AtomicLong();
    private static final Map<Long, Table> TABLES = new ConcurrentHashMap<>();

    public final long nativeTableRefPtr = POINTERS.incrementAndGet();

    protected Table() {
        TABLES.put(nativeTableRefPtr, this);
    }

    public abstract String getName();

    /** The value in a column of an object; throws once the object is deleted. */
    public abstract Object get(long columnKey, long objectKey);

    /** Writes a value in a column of an object, in a write transaction. */
    public abstract void set(long columnKey, long objectKey, Object value);

    /** The key of the first object whose column holds the value, or NO_MATCH. */
    public abstract long findFirst(long columnKey, Object value);

    /**
     * Writes the values (by column key) to the object with the primary key among them: a new one, or with update the
     * stored one; a new key that is already stored throws. Gives the object's key.
     */
    public abstract long put(Map<Long, Object> values, boolean update);

    public long findFirstLong(long columnKey, long value) {
        return findFirst(columnKey, value);
    }

    public UncheckedRow getUncheckedRow(long objectKey) {
        return new UncheckedRow(this, objectKey);
    }

    public void setLong(long columnKey, long objectKey, long value, boolean isDefault) {
        set(columnKey, objectKey, value);
    }

    public void setBoolean(long columnKey, long objectKey, boolean value, boolean isDefault) {
        set(columnKey, objectKey, value);
    }

    public void setString(long columnKey, long objectKey, String value, boolean isDefault) {
        set(columnKey, objectKey, value);
    }

    public void setNull(long columnKey, long objectKey, boolean isDefault) {
        set(columnKey, objectKey, null);
    }

    public static long nativeFindFirstInt(long nativeTablePtr, long columnKey, long value) {
        return TABLES.get(nativeTablePtr).findFirst(columnKey, value);
    }

    public static void nativeSetLong(long nativeTablePtr, long columnKey, long objectKey, long value, boolean isDefault) {
        TABLES.get(nativeTablePtr).set(columnKey, objectKey, value);
    }

    public static void nativeSetBoolean(long nativeTablePtr, long columnKey, long objectKey, boolean value,
            boolean isDefault) {
        TABLES.get(nativeTablePtr).set(columnKey, objectKey, value);
    }

    public static void nativeSetString(long nativeTablePtr, long columnKey, long objectKey, String value,
            boolean isDefault) {
        TABLES.get(nativeTablePtr).set(columnKey, objectKey, value);
    }

    public static void nativeSetNull(long nativeTablePtr, long columnKey, long objectKey, boolean isDefault) {
        TABLES.get(nativeTablePtr).set(columnKey, objectKey, null);
    }

    public static void throwDuplicatePrimaryKeyException(Object value) {
        throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + value + " .");
    }
}
