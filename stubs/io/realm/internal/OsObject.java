/* Stand-in for Realm Java 10.x (io.realm.internal), in memory: see README. */
package io.realm.internal;

import java.util.Collections;

public final class OsObject {
    private OsObject() {
    }

    /** A new object with only its primary key set; a key that is already stored throws. Gives its object key. */
    public static long createRowWithPrimaryKey(Table table, long primaryKeyColumnKey, Object primaryKeyValue) {
        return table.put(Collections.singletonMap(primaryKeyColumnKey, primaryKeyValue), false);
    }
}
