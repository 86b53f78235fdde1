/* Stand-in for Realm Java 10.x (io.realm.internal), in memory: see README. */
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.List;

/** A property of a schema; its "native pointer" is a handle to its name in this registry. */
public class Property {
    static final int TYPE_NULLABLE = 64;
    private static final List<String> NAMES = new ArrayList<>();

    public static synchronized long nativeCreatePersistedProperty(String name, String publicName, int type,
            boolean isPrimary, boolean isIndexed) {
        NAMES.add(name);
        return NAMES.size() - 1;
    }

    public static int convertFromRealmFieldType(RealmFieldType fieldType, boolean isRequired) {
        return fieldType.ordinal() | (isRequired ? 0 : TYPE_NULLABLE);
    }

    static synchronized String name(long nativePtr) {
        return NAMES.get((int) nativePtr);
    }
}
