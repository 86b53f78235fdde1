/* Stand-in for Realm Java 10.x (io.realm.internal), in memory: see README. */
package io.realm.internal;

import io.realm.RealmModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The column keys of each proxied class, made by the mediator when a class is first used. */
public final class ColumnIndices {
    private final Map<Class<? extends RealmModel>, ColumnInfo> classToColumnInfoMap = new ConcurrentHashMap<>();
    private final RealmProxyMediator mediator;
    private final OsSchemaInfo osSchemaInfo;

    public ColumnIndices(RealmProxyMediator mediator, OsSchemaInfo osSchemaInfo) {
        this.mediator = mediator;
        this.osSchemaInfo = osSchemaInfo;
    }

    public ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        return classToColumnInfoMap.computeIfAbsent(clazz, c -> mediator.createColumnInfo(c, osSchemaInfo));
    }
}
