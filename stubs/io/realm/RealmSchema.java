/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

import io.realm.internal.ColumnIndices;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;

/** A Realm's tables and the column keys of its proxied classes, over the store of its configuration. */
public class RealmSchema {
    private final RealmStore store;
    final ColumnIndices columnIndices;

    RealmSchema(RealmStore store, RealmProxyMediator mediator) {
        this.store = store;
        columnIndices = mediator == null ? null
                : new ColumnIndices(mediator, new OsSchemaInfo(mediator.getExpectedObjectSchemaInfoMap().values()));
    }

    Table getTable(Class<? extends RealmModel> clazz) {
        return store.table(clazz);
    }

    ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        checkIndices();
        return columnIndices.getColumnInfo(clazz);
    }

    void checkIndices() {
        if (columnIndices == null) {
            throw new IllegalStateException("Attempt to use column index before set.");
        }
    }
}
