package io.realm;

import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.teltaza.kiotviet.io.model.Attribute;

import unnamed.AppendUtils;
import unnamed.ColumnInfo;
import unnamed.ImportFlag;
import unnamed.ManagedRealmObject;
import unnamed.ProxyState;
import unnamed.RealmErrors;
import unnamed.RealmModel;
import unnamed.RealmObjectProxy;
import unnamed.RealmRow;
import unnamed.RealmSchema;
import unnamed.StringBuilderFactory;
import unnamed.ToStringUtils;

/**
 * Proxy for Attribute rows. It binds an Attribute to a row and copies, inserts or detaches
 * Attribute data. Field writes all go through the column indices in AttributeColumnInfo.
 */
public class net_teltaza_kiotviet_io_model_AttributeRealmProxy
        extends Attribute
        implements RealmObjectProxy
{

    /**
     * Built once when the class loads. It describes the seven columns this proxy expects the
     * "Attribute" table to have.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    public AttributeColumnInfo columnInfo;
    public ProxyState<Attribute> proxyState;

    public net_teltaza_kiotviet_io_model_AttributeRealmProxy()
    {
        proxyState.finishConstruction();
    }

    public static Attribute copyOrUpdate(
            Realm realm, AttributeColumnInfo columnInfo, Attribute object,
            boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags
    )
    {
        // Only non-frozen proxies can take the early return. A frozen object is always copied,
        // even when it belongs to this realm.
        if (object instanceof RealmObjectProxy && !ManagedRealmObject.isFrozen(object)) {
            RealmObjectProxy objProxy = (RealmObjectProxy) object;
            if (objProxy.getProxyState().realm != null) {
                BaseRealm otherRealm = objProxy.getProxyState().realm;
                // Copying across realms whose m differs by identity is rejected before any table
                // is touched.
                if (otherRealm.m != realm.m) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // The object already lives in a realm with the same n.c_3, so it is returned
                // unchanged and nothing is written.
                if (otherRealm.n.c_3.equals(realm.n.c_3)) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) BaseRealm.u.get();
        // The cache keeps one result per source object within a single call. Returning the cached
        // proxy stops the same object from being written twice.
        RealmObjectProxy objectState = cache.get(object);
        if (objectState != null) return (Attribute) objectState;
        Attribute realmObject = null;
        if (update)
        {
            Table table = realm.v.getTable(Attribute.class);
            long pkColumnIndex = columnInfo.idIndex;
            long rowIndex = table.h(pkColumnIndex, object.realmGet$id());
            // No row has this id, so the update request falls back to a plain copy that creates
            // the row.
            if (rowIndex == -1L)
            {
                update = false;
            }
            else
            {
                try {
                    UncheckedRow row = table.u(rowIndex);
                    List<String> excludeFields = Collections.emptyList();
                    // injectObjectContext reads fields a through e from this same context object.
                    // They must be filled before the new proxy takes them up.
                    objectContext.a = realm;
                    objectContext.b = row;
                    objectContext.c = columnInfo;
                    objectContext.d = false;
                    objectContext.e = excludeFields;

                    realmObject = new net_teltaza_kiotviet_io_model_AttributeRealmProxy();
                    // The source object is cached before update() runs, so later references to it
                    // resolve to this proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    // Runs in finally so the context is released even if the row lookup or proxy
                    // construction throws.
                    objectContext.a();
                }
            }
        }

        return update ? update(realm, realmObject, object, columnInfo, cache, flags)
                      : copy(realm, columnInfo, object, cache, flags);
    }

    /**
     * Always creates a new row with all seven fields set from newObject. It does not look up an
     * existing row by id.
     */
    private static Attribute copy(
            Realm realm, AttributeColumnInfo columnInfo, Attribute newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags
    )
    {
        RealmObjectProxy cachedObject = cache.get(newObject);
        if (cachedObject != null) {
            return (Attribute) cachedObject;
        }

        Table table = realm.v.getTable(Attribute.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.m(columnInfo.idIndex, newObject.realmGet$id());
        builder.t(columnInfo.nameIndex, newObject.realmGet$name());
        builder.t(columnInfo.compareNameIndex, newObject.realmGet$compareName());
        builder.d(columnInfo.loadedIndex, newObject.realmGet$loaded());
        builder.d(columnInfo.managedIndex, newObject.realmGet$managed());
        builder.d(columnInfo.validIndex, newObject.realmGet$valid());
        builder.d(columnInfo.selectedIndex, newObject.realmGet$selected());

        // The row is built from all seven fields first. Only then is a proxy bound to it, using
        // column info fetched from the schema after ensureColumnInfo.
        UncheckedRow uncheckedRow = builder.v();
        BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) BaseRealm.u.get();
        RealmSchema schema = realm.v;
        schema.ensureColumnInfo();
        ColumnInfo schemaColumnInfo = schema.columnIndices.getColumnInfo(Attribute.class);
        List<String> excludeFields = Collections.emptyList();
        objectContext.a = realm;
        objectContext.b = uncheckedRow;
        objectContext.c = schemaColumnInfo;
        objectContext.d = false;
        objectContext.e = excludeFields;

        Attribute realmObject = new net_teltaza_kiotviet_io_model_AttributeRealmProxy();
        // Cached before objectContext.a() runs, so repeat lookups of newObject in this call return
        // this proxy.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        objectContext.a();

        return realmObject;
    }

    private static Attribute update(
            Realm realm, Attribute realmObject, Attribute newObject, AttributeColumnInfo columnInfo,
            Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags
    )
    {
        Table table = realm.v.getTable(Attribute.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.m(columnInfo.idIndex, newObject.realmGet$id());
        builder.t(columnInfo.nameIndex, newObject.realmGet$name());
        builder.t(columnInfo.compareNameIndex, newObject.realmGet$compareName());
        builder.d(columnInfo.loadedIndex, newObject.realmGet$loaded());
        builder.d(columnInfo.managedIndex, newObject.realmGet$managed());
        builder.d(columnInfo.validIndex, newObject.realmGet$valid());
        builder.d(columnInfo.selectedIndex, newObject.realmGet$selected());

        // Writes every field to the row found in copyOrUpdate. The returned proxy is the one
        // already bound to that row, not a new one.
        builder.w();

        return realmObject;
    }

    @SuppressWarnings("cast")
    public static Attribute createDetachedCopy(Attribute realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache)
    {
        // Anything deeper than maxDepth becomes null. A caller must treat null as "not copied",
        // not as a missing row.
        if (currentDepth > maxDepth) {
            return null;
        }
        RealmObjectProxy.CacheData cacheData = (RealmObjectProxy.CacheData) cache.get(realmObject);
        Attribute unmanagedObject;
        if (cacheData == null) {
            unmanagedObject = new Attribute();
            // The entry is cached before the fields are copied, so any later lookup of the same
            // managed object during this detach gets this instance.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, (RealmModel) unmanagedObject));
        } else {
            // An unmanaged copy made at the same or a shallower depth is reused as is. Reaching
            // the object again at a shallower depth refills that same instance and lowers
            // minDepth. For example, a copy cached at depth 2 and met again at depth 1 is
            // refilled, and minDepth becomes 1.
            if (currentDepth >= cacheData.minDepth) {
                return (Attribute) cacheData.object;
            }
            unmanagedObject = (Attribute) cacheData.object;
            cacheData.minDepth = currentDepth;
        }
        Realm realm = null;
        RealmObjectProxy managedObject = (RealmObjectProxy) realmObject;
        realm = (Realm) managedObject.getProxyState().realm;
        unmanagedObject.realmSet$id(realmObject.realmGet$id());
        unmanagedObject.realmSet$name(realmObject.realmGet$name());
        unmanagedObject.realmSet$compareName(realmObject.realmGet$compareName());
        unmanagedObject.realmSet$loaded(realmObject.realmGet$loaded());
        unmanagedObject.realmSet$managed(realmObject.realmGet$managed());
        unmanagedObject.realmSet$valid(realmObject.realmGet$valid());
        unmanagedObject.realmSet$selected(realmObject.realmGet$selected());
        return unmanagedObject;
    }

    /**
     * Writes one object and returns its row key. cache maps source objects to row keys for the
     * whole batch.
     */
    public static long insert(Realm realm, Attribute object, Map<RealmModel, Long> cache)
    {
        if (object instanceof RealmObjectProxy
                && !ManagedRealmObject.isFrozen(object)) {
            RealmObjectProxy objProxy = (RealmObjectProxy) object;
            // Already stored in this realm (same n.c_3): return its existing object key without
            // writing.
            if (objProxy.getProxyState().realm != null && objProxy.getProxyState().realm.n.c_3.equals(realm.n.c_3)) {
                return objProxy.getProxyState().row.getObjectKey();
            }
        }
        Table table = realm.v.getTable(Attribute.class);
        long tableNativePtr = table.a_4;
        RealmSchema schema = realm.v;
        schema.ensureColumnInfo();
        AttributeColumnInfo columnInfo = (AttributeColumnInfo) schema.columnIndices.getColumnInfo(Attribute.class);
        long pkColumnIndex = columnInfo.idIndex;
        // -1 means "no row yet". nativeFindFirstInt reports a missing key the same way, so both
        // cases go to createRowWithPrimaryKey.
        long rowIndex = -1L;
        Object primaryKeyValue = object.realmGet$id();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$id());
        }
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$id());
        } else {
            Table.M(primaryKeyValue);
        }
        // Records the row key so later references to the same object map to the same row.
        cache.put(object, rowIndex);

        // Add all non-"object reference" fields
        String realmGet$name = object.realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
        }
        String realmGet$compareName = object.realmGet$compareName();
        if (realmGet$compareName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.compareNameIndex, rowIndex, realmGet$compareName, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.loadedIndex, rowIndex, object.realmGet$loaded(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.managedIndex, rowIndex, object.realmGet$managed(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.validIndex, rowIndex, object.realmGet$valid(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.selectedIndex, rowIndex, object.realmGet$selected(), false);
        return rowIndex;
    }

    public static void insertList(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache)
    {
        Table table = realm.v.getTable(Attribute.class);
        long tableNativePtr = table.a_4;
        RealmSchema schema = realm.v;
        schema.ensureColumnInfo();
        AttributeColumnInfo columnInfo = (AttributeColumnInfo) schema.columnIndices.getColumnInfo(Attribute.class);
        long pkColumnIndex = columnInfo.idIndex;
        Attribute objectList = null;
        while (objects.hasNext()) {
            objectList = (Attribute) objects.next();
            // Objects already in the cache are skipped. An instance that appears twice in the
            // iterator is written once, and objects recorded by an earlier call are not rewritten.
            if(!cache.containsKey(objectList)) {
                if (objectList instanceof RealmObjectProxy
                        && !ManagedRealmObject.isFrozen(objectList)) {
                    RealmObjectProxy objProxy = (RealmObjectProxy) objectList;
                    if (objProxy.getProxyState().realm != null && objProxy.getProxyState().realm.n.c_3.equals(realm.n.c_3)) {
                        // Already in this realm. Its key is recorded so later references resolve,
                        // and no fields are written.
                        cache.put(objectList, objProxy.getProxyState().row.getObjectKey());
                        continue;
                    }
                }
                long rowIndex = -1L;
                Object primaryKeyValue = objectList.realmGet$id();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, objectList.realmGet$id());
                }
                if (rowIndex == -1L) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, objectList.realmGet$id());
                } else {
                    // An existing row with this id is handed to Table.M, as in insert, not
                    // overwritten.
                    Table.M(primaryKeyValue);
                }
                cache.put(objectList, rowIndex);

                // Add all non-"object reference" fields
                String realmGet$name = objectList.realmGet$name();
                if (realmGet$name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
                }
                String realmGet$compareName = objectList.realmGet$compareName();
                if (realmGet$compareName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.compareNameIndex, rowIndex, realmGet$compareName, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.loadedIndex, rowIndex, objectList.realmGet$loaded(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.managedIndex, rowIndex, objectList.realmGet$managed(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.validIndex, rowIndex, objectList.realmGet$valid(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.selectedIndex, rowIndex, objectList.realmGet$selected(), false);
            }
        }
    }

    public static long insertOrUpdate(Realm realm, Attribute object, Map<RealmModel, Long> cache)
    {
        if (object instanceof RealmObjectProxy
                && !ManagedRealmObject.isFrozen(object)) {
            RealmObjectProxy objProxy = (RealmObjectProxy) object;
            if (objProxy.getProxyState().realm != null && objProxy.getProxyState().realm.n.c_3.equals(realm.n.c_3)) {
                return objProxy.getProxyState().row.getObjectKey();
            }
        }
        Table table = realm.v.getTable(Attribute.class);
        long tableNativePtr = table.a_4;
        RealmSchema schema = realm.v;
        schema.ensureColumnInfo();
        AttributeColumnInfo columnInfo = (AttributeColumnInfo) schema.columnIndices.getColumnInfo(Attribute.class);
        long pkColumnIndex = columnInfo.idIndex;
        long rowIndex = -1L;
        Object primaryKeyValue = object.realmGet$id();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$id());
        }
        // Reuses the row with this id if one exists, otherwise creates it. Unlike insert, there is
        // no Table.M branch here.
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$id());
        }
        cache.put(object, rowIndex);
        String realmGet$name = object.realmGet$name();
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.nameIndex, rowIndex, false);
        }
        String realmGet$compareName = object.realmGet$compareName();
        if (realmGet$compareName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.compareNameIndex, rowIndex, realmGet$compareName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.compareNameIndex, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.loadedIndex, rowIndex, object.realmGet$loaded(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.managedIndex, rowIndex, object.realmGet$managed(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.validIndex, rowIndex, object.realmGet$valid(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.selectedIndex, rowIndex, object.realmGet$selected(), false);
        return rowIndex;
    }

    public static void insertOrUpdateList(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache)
    {
        Table table = realm.v.getTable(Attribute.class);
        long tableNativePtr = table.a_4;
        RealmSchema schema = realm.v;
        schema.ensureColumnInfo();
        AttributeColumnInfo columnInfo = (AttributeColumnInfo) schema.columnIndices.getColumnInfo(Attribute.class);
        long pkColumnIndex = columnInfo.idIndex;
        Attribute objectList = null;
        while (objects.hasNext()) {
            objectList = (Attribute) objects.next();
            // Same dedupe as insertList: an instance already in the cache is not written again.
            if(!cache.containsKey(objectList)) {
                if (objectList instanceof RealmObjectProxy
                        && !ManagedRealmObject.isFrozen(objectList)) {
                    RealmObjectProxy objProxy = (RealmObjectProxy) objectList;
                    if (objProxy.getProxyState().realm != null && objProxy.getProxyState().realm.n.c_3.equals(realm.n.c_3)) {
                        cache.put(objectList, objProxy.getProxyState().row.getObjectKey());
                        continue;
                    }
                }
                long rowIndex = -1L;
                Object primaryKeyValue = objectList.realmGet$id();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, objectList.realmGet$id());
                }
                if (rowIndex == -1L) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, objectList.realmGet$id());
                }
                cache.put(objectList, rowIndex);
                String realmGet$name = objectList.realmGet$name();
                if (realmGet$name != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.nameIndex, rowIndex, false);
                }
                String realmGet$compareName = objectList.realmGet$compareName();
                if (realmGet$compareName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.compareNameIndex, rowIndex, realmGet$compareName, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.compareNameIndex, rowIndex, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.loadedIndex, rowIndex, objectList.realmGet$loaded(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.managedIndex, rowIndex, objectList.realmGet$managed(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.validIndex, rowIndex, objectList.realmGet$valid(), false);
                Table.nativeSetBoolean(tableNativePtr, columnInfo.selectedIndex, rowIndex, objectList.realmGet$selected(), false);
            }
        }
    }

    @Override
    public ProxyState<?> getProxyState() {
        return proxyState;
    }

    @Override
    public boolean equals (Object o)
    {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Two proxies are equal only when n.c_3, v(), version ID, table name and object key all
        // match. The same row read at two different versions is not equal.
        BaseRealm schema = proxyState.realm;
        BaseRealm schema2 = ((net_teltaza_kiotviet_io_model_AttributeRealmProxy)o).proxyState.realm;
        String path1 = schema.n.c_3;
        String path2 = schema2.n.c_3;
        // Null-safe comparison: two null values count as equal here.
        if (path1 == null ? path2 != null : !path1.equals(path2)) {
            return false;
        }

        if (schema.v() != schema2.v()) {
            return false;
        }
        if (!schema.p.getVersionID().equals(schema2.p.getVersionID())) {
            return false;
        }

        String tableName1 = proxyState.row.getTable().s();
        String tableName2 = ((net_teltaza_kiotviet_io_model_AttributeRealmProxy)o).proxyState.row.getTable().s();
        if (tableName1 == null ? tableName2 != null : !tableName1.equals(tableName2)) {
            return false;
        }

        if (proxyState.row.getObjectKey() != ((net_teltaza_kiotviet_io_model_AttributeRealmProxy)o).proxyState.row.getObjectKey()) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Hashes only n.c_3, the table name and the object key. equals checks all of these plus
        // v() and the version ID, so objects that are equal always hash the same.
        String realmName = proxyState.realm.n.c_3;
        String tableName = proxyState.row.getTable().s();
        long rowIndex = proxyState.row.getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit object key into 32 bits by XORing its high half into its low half. For
        // example, key 0x1_0000_0002 gives 0x1_0000_0003 after the XOR, and the int cast keeps 3.
        // Without the fold, keys that differ only above bit 31 would always collide.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString()
    {
        // Checked first so no getter reads the row of an object that is not valid.
        if (!ManagedRealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = StringBuilderFactory.create("Attribute = proxy[", "{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        // A null string prints as the text "null", so it cannot be told apart from a stored
        // "null".
        AppendUtils.appendAll(stringBuilder, realmGet$name() != null ? realmGet$name() : "null", "}", ",", "{compareName:");
        AppendUtils.appendAll(stringBuilder, realmGet$compareName() != null ? realmGet$compareName() : "null", "}", ",", "{loaded:");
        stringBuilder.append(realmGet$loaded());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{managed:");
        stringBuilder.append(realmGet$managed());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{valid:");
        stringBuilder.append(realmGet$valid());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{selected:");
        stringBuilder.append(realmGet$selected());
        return ToStringUtils.finish(stringBuilder, "}", "]");
    }

    @Override
    public void injectObjectContext() {
        // Runs at most once per instance. Later calls keep the first realm, row and column info.
        if (proxyState != null) {
            return;
        }
        BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) BaseRealm.u.get();
        columnInfo = (AttributeColumnInfo) objectContext.c;
        proxyState = new ProxyState<Attribute>(this);
        proxyState.realm = objectContext.a;
        proxyState.row = objectContext.b;
        proxyState.writable = objectContext.d;
        proxyState.excludeFields = objectContext.e;
    }

    @Override
    public long realmGet$id() {
        proxyState.realm.e();
        return proxyState.row.getLong(columnInfo.idIndex);
    }

    @Override
    public void realmSet$id(long value) {
        if (!proxyState.managed) {
            // Primary key field 'id' cannot be changed after object was created.
            throw RealmErrors.createException(proxyState.realm, "Primary key field 'id' cannot be changed after object was created.");
        }
    }

    @Override
    public String realmGet$name() {
        proxyState.realm.e();
        return proxyState.row.getString(columnInfo.nameIndex);
    }

    @Override
    public void realmSet$name(String value) {
        if (proxyState.managed) {
            if (!proxyState.writable) {
                return;
            }
            RealmRow row = proxyState.row;
            if (value == null) {
                row.getTable().K(columnInfo.nameIndex, row.getObjectKey(), true);
            } else {
                row.getTable().L(columnInfo.nameIndex, row.getObjectKey(), value, true);
            }
            return;
        }

        proxyState.realm.e();
        if (value == null) {
            proxyState.row.setNull(columnInfo.nameIndex);
        } else {
            proxyState.row.setString(columnInfo.nameIndex, value);
        }
    }

    @Override
    public String realmGet$compareName() {
        proxyState.realm.e();
        return proxyState.row.getString(columnInfo.compareNameIndex);
    }

    @Override
    public void realmSet$compareName(String value) {
        if (proxyState.managed) {
            if (!proxyState.writable) {
                return;
            }
            RealmRow row = proxyState.row;
            if (value == null) {
                row.getTable().K(columnInfo.compareNameIndex, row.getObjectKey(), true);
            } else {
                row.getTable().L(columnInfo.compareNameIndex, row.getObjectKey(), value, true);
            }
            return;
        }

        proxyState.realm.e();
        if (value == null) {
            proxyState.row.setNull(columnInfo.compareNameIndex);
        } else {
            proxyState.row.setString(columnInfo.compareNameIndex, value);
        }
    }

    @Override
    public boolean realmGet$loaded() {
        proxyState.realm.e();
        return proxyState.row.getBoolean(columnInfo.loadedIndex);
    }

    @Override
    public void realmSet$loaded(boolean value) {
        if (proxyState.managed) {
            if (!proxyState.writable) {
                return;
            }
            RealmRow row = proxyState.row;
            row.getTable().G(columnInfo.loadedIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.realm.e();
        proxyState.row.setBoolean(columnInfo.loadedIndex, value);
    }

    @Override
    public boolean realmGet$managed() {
        proxyState.realm.e();
        return proxyState.row.getBoolean(columnInfo.managedIndex);
    }

    @Override
    public void realmSet$managed(boolean value) {
        if (proxyState.managed) {
            if (!proxyState.writable) {
                return;
            }
            RealmRow row = proxyState.row;
            row.getTable().G(columnInfo.managedIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.realm.e();
        proxyState.row.setBoolean(columnInfo.managedIndex, value);
    }

    @Override
    public boolean realmGet$valid() {
        proxyState.realm.e();
        return proxyState.row.getBoolean(columnInfo.validIndex);
    }

    @Override
    public void realmSet$valid(boolean value) {
        if (proxyState.managed) {
            if (!proxyState.writable) {
                return;
            }
            RealmRow row = proxyState.row;
            row.getTable().G(columnInfo.validIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.realm.e();
        proxyState.row.setBoolean(columnInfo.validIndex, value);
    }

    @Override
    public boolean realmGet$selected() {
        proxyState.realm.e();
        return proxyState.row.getBoolean(columnInfo.selectedIndex);
    }

    @Override
    public void realmSet$selected(boolean value) {
        if (proxyState.managed) {
            if (!proxyState.writable) {
                return;
            }
            RealmRow row = proxyState.row;
            row.getTable().G(columnInfo.selectedIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.realm.e();
        proxyState.row.setBoolean(columnInfo.selectedIndex, value);
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The count 7 must match the seven b(...) calls below and the 7 passed to super in
        // AttributeColumnInfo. A new field needs all three changed, plus AttributeColumnInfo.copy.
        final OsObjectSchemaInfo.b builder = new OsObjectSchemaInfo.b("", "Attribute", false, 7, 0);
        // id is the only column whose first flag is true, and it is the column every insert path
        // looks rows up by.
        builder.b("", "id", RealmFieldType.INTEGER, true, false, true);
        builder.b("", "name", RealmFieldType.STRING, false, false, false);
        builder.b("", "compareName", RealmFieldType.STRING, false, false, false);
        builder.b("", "loaded", RealmFieldType.BOOLEAN, false, false, true);
        builder.b("", "managed", RealmFieldType.BOOLEAN, false, false, true);
        builder.b("", "valid", RealmFieldType.BOOLEAN, false, false, true);
        builder.b("", "selected", RealmFieldType.BOOLEAN, false, false, true);
        return builder.d();
    }

    /**
     * Holds the column index of each field of "Attribute" as resolved from the schema. Every read
     * and write in the proxy goes through these indices, not through column names.
     */
    public static final class AttributeColumnInfo extends ColumnInfo {

        public long idIndex;
        public long nameIndex;
        public long compareNameIndex;
        public long loadedIndex;
        public long managedIndex;
        public long validIndex;
        public long selectedIndex;

        public AttributeColumnInfo(OsSchemaInfo schemaInfo) {
            super(7, true);
            // Indices come from the stored schema. They are not fixed positions and can differ
            // from the declaration order above.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("Attribute");
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.nameIndex = addColumnDetails("name", "name", objectSchemaInfo);
            this.compareNameIndex = addColumnDetails("compareName", "compareName", objectSchemaInfo);
            this.loadedIndex = addColumnDetails("loaded", "loaded", objectSchemaInfo);
            this.managedIndex = addColumnDetails("managed", "managed", objectSchemaInfo);
            this.validIndex = addColumnDetails("valid", "valid", objectSchemaInfo);
            this.selectedIndex = addColumnDetails("selected", "selected", objectSchemaInfo);
        }

        @Override
        public final void copy(ColumnInfo src, ColumnInfo dst) {
            final AttributeColumnInfo srcInfo = (AttributeColumnInfo) src;
            final AttributeColumnInfo dstInfo = (AttributeColumnInfo) dst;
            dstInfo.idIndex = srcInfo.idIndex;
            dstInfo.nameIndex = srcInfo.nameIndex;
            dstInfo.compareNameIndex = srcInfo.compareNameIndex;
            dstInfo.loadedIndex = srcInfo.loadedIndex;
            dstInfo.managedIndex = srcInfo.managedIndex;
            dstInfo.validIndex = srcInfo.validIndex;
            dstInfo.selectedIndex = srcInfo.selectedIndex;
        }
    }
}
