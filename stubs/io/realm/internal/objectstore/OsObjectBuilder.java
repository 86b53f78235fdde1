/* Stand-in for Realm Java 10.x (io.realm.internal.objectstore), in memory: see README. */
package io.realm.internal.objectstore;

import io.realm.ImportFlag;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Gathers an object's values by column key, then stores them as a new object or over the stored one of its key. */
public class OsObjectBuilder {
    private final Table table;
    private final Map<Long, Object> values = new LinkedHashMap<>();

    public OsObjectBuilder(Table table, Set<ImportFlag> flags) {
        this.table = table;
    }

    public void addInteger(long columnKey, Number val) {
        values.put(columnKey, val == null ? null : val.longValue());
    }

    public void addBoolean(long columnKey, Boolean val) {
        values.put(columnKey, val);
    }

    public void addString(long columnKey, String val) {
        values.put(columnKey, val);
    }

    public UncheckedRow createNewObject() {
        return table.getUncheckedRow(table.put(values, false));
    }

    public void updateExistingTopLevelObject() {
        table.put(values, true);
    }
}
