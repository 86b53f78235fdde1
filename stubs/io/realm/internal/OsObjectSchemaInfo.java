/* Stand-in for Realm Java 10.x (io.realm.internal), in memory: see README. */
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The schema of one class: its name and its properties in order. A property's column key is its place in that
 * order. The "native pointer" is a handle in this registry.
 */
public class OsObjectSchemaInfo {
    private static final List<OsObjectSchemaInfo> INFOS = new ArrayList<>();

    public final long nativePtr;
    private final String className;
    private final List<String> properties = new ArrayList<>();

    public OsObjectSchemaInfo(String javaClassName, String className, boolean isEmbedded, Object unused) {
        this.className = className;
        synchronized (INFOS) {
            INFOS.add(this);
            nativePtr = INFOS.size() - 1;
        }
    }

    public static void nativeAddProperties(long nativePtr, long[] persistedPropPtrs, long[] computedPropPtrs) {
        OsObjectSchemaInfo info;
        synchronized (INFOS) {
            info = INFOS.get((int) nativePtr);
        }
        // Only persisted properties get names and column keys here, and computedPropPtrs is
        // ignored, while Realm also adds the computed link properties.
        for (long property : persistedPropPtrs) {
            info.properties.add(Property.name(property));
        }
    }

    public String getClassName() {
        return className;
    }

    public List<String> getPropertyNames() {
        return Collections.unmodifiableList(properties);
    }

    long columnKey(String propertyName) {
        int key = properties.indexOf(propertyName);
        if (key < 0) {
            throw new IllegalStateException("Property '" + propertyName + "' is not in the schema of " + className);
        }
        return key;
    }

    public static class Builder {
        private final String javaClassName;
        private final String internalClassName;
        private final boolean embedded;
        private final List<Long> persisted = new ArrayList<>();

        public Builder(String javaClassName, String internalClassName, boolean embedded, int persistedPropertyCapacity,
                int computedPropertyCapacity) {
            this.javaClassName = javaClassName;
            this.internalClassName = internalClassName;
            this.embedded = embedded;
        }

        /**
         * Property keeps only the name, so the type, primary key and index flags are lost, unlike
         * in Realm's schema.
         */
        public Builder addPersistedProperty(String javaName, String internalName, RealmFieldType type,
                boolean isPrimaryKey, boolean isIndexed, boolean isRequired) {
            persisted.add(Property.nativeCreatePersistedProperty(internalName, javaName,
                    Property.convertFromRealmFieldType(type, isRequired), isPrimaryKey, isIndexed));
            return this;
        }

        public OsObjectSchemaInfo build() {
            OsObjectSchemaInfo info = new OsObjectSchemaInfo(javaClassName, internalClassName, embedded, null);
            nativeAddProperties(info.nativePtr, persisted.stream().mapToLong(Long::longValue).toArray(), new long[0]);
            return info;
        }
    }
}
