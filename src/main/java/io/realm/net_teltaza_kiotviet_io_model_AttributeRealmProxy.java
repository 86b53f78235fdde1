/*
 * Backs an Attribute with a row in a Realm table and moves Attribute data between unmanaged
 * objects and that table. copyOrUpdate is the entry point for managed copies: it reuses objects
 * already in this realm or in the cache, then either builds a new row in copy or overwrites the
 * row with the same id in update, wrapping the row in a proxy. insert, insertOrUpdate and their
 * list forms write straight into the table through native calls and return object keys instead of
 * proxies. createDetachedCopy goes the other way and fills a plain Attribute from a managed one.
 * Each proxy reads its realm, row and column keys from the shared BaseRealm.objectContext, so
 * callers fill that context before constructing a proxy and clear it afterwards.
 */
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
import io.realm.internal.ColumnInfo;
import io.realm.ImportFlag;
import io.realm.RealmObject;
import io.realm.ProxyState;
import unnamed.RealmErrors;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.RealmSchema;
import unnamed.StringBuilderFactory;
import unnamed.ToStringUtils;

public class net_teltaza_kiotviet_io_model_AttributeRealmProxy
        extends Attribute
        implements RealmObjectProxy
{

    /**
     * Describes the table shape this proxy expects: seven persisted properties, with id as the
     * primary key. It is built once, when the class is initialised.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column keys used by every accessor below. realm$injectObjectContext takes them from the
     * object context, so they follow the realm's actual schema.
     */
    public AttributeColumnInfo columnInfo;
    /**
     * Links this proxy to its realm and row. Its underConstruction and acceptDefaultValue flags
     * decide whether the setters below write, skip or throw.
     */
    public ProxyState<Attribute> proxyState;

    /**
     * proxyState must already be set when this runs, which realm$injectObjectContext does from the
     * object context. Ending construction here switches the setters from their construction branch
     * to normal writes.
     */
    public net_teltaza_kiotviet_io_model_AttributeRealmProxy()
    {
        proxyState.setConstructionFinished();
    }

    /**
     * Returns a managed Attribute for object. Unfrozen objects already in a realm with this
     * canonical path come back as they are, and objects in the cache return their earlier proxy.
     * With update true the row is found by id: a hit binds a proxy to it and overwrites its
     * columns, and a miss falls back to copy. For example, update=true with id 5 absent gives
     * findFirstLong -1, update becomes false, and copy creates a new row with id 5.
     */
    public static Attribute copyOrUpdate(
            Realm realm, AttributeColumnInfo columnInfo, Attribute object,
            boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags
    )
    {
        // Frozen objects skip these realm checks and are always copied as new data.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objProxy = (RealmObjectProxy) object;
            if (objProxy.realmGet$proxyState().realm != null) {
                BaseRealm otherRealm = objProxy.realmGet$proxyState().realm;
                // Copying across realms whose threadId differs by identity is rejected before any table
                // is touched.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // The object already lives in a realm with the same configuration.canonicalPath, so it is returned
                // unchanged and nothing is written.
                if (otherRealm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                    return object;
                }
            }
        }
        // The same context object that copy fills and realm$injectObjectContext reads. It carries
        // realm, row and column keys into the proxy constructor.
        BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        // The cache holds source objects already turned into proxies during this operation. A
        // source that is reached twice therefore yields one proxy and one row.
        RealmObjectProxy objectState = cache.get(object);
        if (objectState != null) return (Attribute) objectState;
        Attribute realmObject = null;
        if (update)
        {
            Table table = realm.schema.getTable(Attribute.class);
            long pkColumnIndex = columnInfo.idIndex;
            // Looks up the existing row by the long id. A result of -1 means no row has that id.
            long rowIndex = table.findFirstLong(pkColumnIndex, object.realmGet$id());
            if (rowIndex == -1L)
            {
                // Without a matching row there is nothing to overwrite, so the copy branch below
                // creates the row instead.
                update = false;
            }
            else
            {
                try {
                    UncheckedRow row = table.getUncheckedRow(rowIndex);
                    List<String> excludeFields = Collections.emptyList();
                    // injectObjectContext reads its fields from this same context object.
                    // They must be filled before the new proxy takes them up.
                    objectContext.realm = realm;
                    objectContext.row = row;
                    objectContext.columnInfo = columnInfo;
                    objectContext.acceptDefaultValue = false;
                    objectContext.excludeFields = excludeFields;

                    realmObject = new net_teltaza_kiotviet_io_model_AttributeRealmProxy();
                    // Caching the proxy before update runs lets any later reference to the same
                    // source during this call resolve to it.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    // Clearing in finally keeps a failed construction from leaving this realm and
                    // row in the context for the next proxy.
                    objectContext.clear();
                }
            }
        }

        // update holds the row-found outcome here: true means overwrite the bound row, false means
        // create a new one.
        return update ? update(realm, realmObject, object, columnInfo, cache, flags)
                      : copy(realm, columnInfo, object, cache, flags);
    }

    /**
     * Creates a new row holding all seven field values of newObject and returns a proxy bound to
     * it. A cached source returns its earlier proxy, so no second row is written.
     */
    private static Attribute copy(
            Realm realm, AttributeColumnInfo columnInfo, Attribute newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags
    )
    {
        RealmObjectProxy cachedObject = cache.get(newObject);
        if (cachedObject != null) {
            return (Attribute) cachedObject;
        }

        Table table = realm.schema.getTable(Attribute.class);
        // The builder collects values keyed by columnInfo's column keys. Nothing reaches the table
        // until createNewObject.
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.idIndex, newObject.realmGet$id());
        builder.addString(columnInfo.nameIndex, newObject.realmGet$name());
        builder.addString(columnInfo.compareNameIndex, newObject.realmGet$compareName());
        builder.addBoolean(columnInfo.loadedIndex, newObject.realmGet$loaded());
        builder.addBoolean(columnInfo.managedIndex, newObject.realmGet$managed());
        builder.addBoolean(columnInfo.validIndex, newObject.realmGet$valid());
        builder.addBoolean(columnInfo.selectedIndex, newObject.realmGet$selected());

        // Inserts the collected values as one new row, including the primary key id.
        UncheckedRow uncheckedRow = builder.createNewObject();
        BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        RealmSchema schema = realm.schema;
        // Runs before schema.columnIndices is read on the next line.
        schema.checkIndices();
        // The proxy is bound with the schema's column info, while the builder above used the
        // columnInfo parameter.
        ColumnInfo schemaColumnInfo = schema.columnIndices.getColumnInfo(Attribute.class);
        List<String> excludeFields = Collections.emptyList();
        objectContext.realm = realm;
        objectContext.row = uncheckedRow;
        objectContext.columnInfo = schemaColumnInfo;
        objectContext.acceptDefaultValue = false;
        objectContext.excludeFields = excludeFields;

        Attribute realmObject = new net_teltaza_kiotviet_io_model_AttributeRealmProxy();
        // Cached before objectContext.clear() runs, so repeat lookups of newObject in this call return
        // this proxy.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // Cleared right after construction so the context does not keep pointing at this row.
        objectContext.clear();

        return realmObject;
    }

    /**
     * Overwrites the row that shares newObject's id with all seven of newObject's values. It
     * returns the proxy copyOrUpdate already bound to that row, which this method does not read.
     */
    private static Attribute update(
            Realm realm, Attribute realmObject, Attribute newObject, AttributeColumnInfo columnInfo,
            Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags
    )
    {
        Table table = realm.schema.getTable(Attribute.class);
        // Passing every field, id included, means every column of the target row takes newObject's
        // value.
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.idIndex, newObject.realmGet$id());
        builder.addString(columnInfo.nameIndex, newObject.realmGet$name());
        builder.addString(columnInfo.compareNameIndex, newObject.realmGet$compareName());
        builder.addBoolean(columnInfo.loadedIndex, newObject.realmGet$loaded());
        builder.addBoolean(columnInfo.managedIndex, newObject.realmGet$managed());
        builder.addBoolean(columnInfo.validIndex, newObject.realmGet$valid());
        builder.addBoolean(columnInfo.selectedIndex, newObject.realmGet$selected());

        // Writes the collected values into the existing row matched by the primary key, rather
        // than creating a new row.
        builder.updateExistingTopLevelObject();

        return realmObject;
    }

    /**
     * Builds an unmanaged Attribute holding realmObject's current values. The cache maps each
     * managed object to its copy and the shallowest depth at which it was reached, so copying the
     * same object twice yields one instance.
     */
    @SuppressWarnings("cast")
    public static Attribute createDetachedCopy(Attribute realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache)
    {
        // Past the depth limit no copy is made. For example, currentDepth 3 with maxDepth 2
        // returns null.
        if (currentDepth > maxDepth) {
            return null;
        }
        RealmObjectProxy.CacheData cacheData = (RealmObjectProxy.CacheData) cache.get(realmObject);
        Attribute unmanagedObject;
        if (cacheData == null) {
            unmanagedObject = new Attribute();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, (RealmModel) unmanagedObject));
        } else {
            // A copy made at the same or a shallower depth is reused as is. For example, cached at
            // depth 1 and requested at depth 2, the cached object returns at once.
            if (currentDepth >= cacheData.minDepth) {
                return (Attribute) cacheData.object;
            }
            // Reached at a shallower depth than before: the existing copy is reused, its minDepth
            // is lowered, and its fields are filled again below.
            unmanagedObject = (Attribute) cacheData.object;
            cacheData.minDepth = currentDepth;
        }
        Realm realm = null;
        RealmObjectProxy managedObject = (RealmObjectProxy) realmObject;
        realm = (Realm) managedObject.realmGet$proxyState().realm;
        // Every field is a plain value, so each one is copied directly and no nested copies are
        // made.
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
     * Writes object into the table through native calls without building a proxy, and returns the
     * new row's object key. A same-realm managed object returns its existing key instead. An id
     * already in the table goes to Table.throwDuplicatePrimaryKeyException.
     */
    public static long insert(Realm realm, Attribute object, Map<RealmModel, Long> cache)
    {
        if (object instanceof RealmObjectProxy
                && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objProxy = (RealmObjectProxy) object;
            // Already stored in this realm (same configuration.canonicalPath): return its existing object key without
            // writing.
            if (objProxy.realmGet$proxyState().realm != null && objProxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                return objProxy.realmGet$proxyState().row.getObjectKey();
            }
        }
        Table table = realm.schema.getTable(Attribute.class);
        // The native table pointer is reused for every write below.
        long tableNativePtr = table.nativeTableRefPtr;
        RealmSchema schema = realm.schema;
        schema.checkIndices();
        AttributeColumnInfo columnInfo = (AttributeColumnInfo) schema.columnIndices.getColumnInfo(Attribute.class);
        long pkColumnIndex = columnInfo.idIndex;
        long rowIndex = -1L;
        // primaryKeyValue is boxed from a long, so it is never null and the lookup below always
        // runs.
        Object primaryKeyValue = object.realmGet$id();
        if (primaryKeyValue != null) {
            // Yields -1 when no row has this id, which selects the create branch.
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$id());
        }
        if (rowIndex == -1L) {
            // Creates the row with its id set. The returned key is used as rowIndex for every
            // later write.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$id());
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Records the key under the source object, so list inserts that share this cache can tell
        // the object is done.
        cache.put(object, rowIndex);

        // Add all non-"object reference" fields
        String realmGet$name = object.realmGet$name();
        // A null name is skipped and the column keeps the value the new row got at creation. The
        // same holds for compareName below.
        if (realmGet$name != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.nameIndex, rowIndex, realmGet$name, false);
        }
        String realmGet$compareName = object.realmGet$compareName();
        if (realmGet$compareName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.compareNameIndex, rowIndex, realmGet$compareName, false);
        }
        // The four boolean fields are primitives with no null case, so they are always written.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.loadedIndex, rowIndex, object.realmGet$loaded(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.managedIndex, rowIndex, object.realmGet$managed(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.validIndex, rowIndex, object.realmGet$valid(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.selectedIndex, rowIndex, object.realmGet$selected(), false);
        return rowIndex;
    }

    /**
     * Runs insert's logic for each element, looking up the table, pointer and column info only
     * once. Elements already in the cache are skipped, so an iterator of [a, b, a] writes a and b
     * once each. Same-realm managed elements only have their existing key recorded.
     */
    public static void insertList(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache)
    {
        Table table = realm.schema.getTable(Attribute.class);
        long tableNativePtr = table.nativeTableRefPtr;
        RealmSchema schema = realm.schema;
        schema.checkIndices();
        AttributeColumnInfo columnInfo = (AttributeColumnInfo) schema.columnIndices.getColumnInfo(Attribute.class);
        long pkColumnIndex = columnInfo.idIndex;
        Attribute objectList = null;
        while (objects.hasNext()) {
            objectList = (Attribute) objects.next();
            if(!cache.containsKey(objectList)) {
                if (objectList instanceof RealmObjectProxy
                        && !RealmObject.isFrozen(objectList)) {
                    RealmObjectProxy objProxy = (RealmObjectProxy) objectList;
                    if (objProxy.realmGet$proxyState().realm != null && objProxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                        cache.put(objectList, objProxy.realmGet$proxyState().row.getObjectKey());
                        // Nothing is written for an object that is already stored in this realm.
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
                    // An existing row with this id is handed to Table.throwDuplicatePrimaryKeyException, as in insert, not
                    // overwritten.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                // Marks this element done before its fields are written, so a repeat of it later
                // in the iterator is skipped.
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

    /**
     * Like insert, but an existing row with the same id is reused and overwritten instead of being
     * treated as a duplicate. Returns that row's key, or the key of a newly created row.
     */
    public static long insertOrUpdate(Realm realm, Attribute object, Map<RealmModel, Long> cache)
    {
        if (object instanceof RealmObjectProxy
                && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objProxy = (RealmObjectProxy) object;
            if (objProxy.realmGet$proxyState().realm != null && objProxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                return objProxy.realmGet$proxyState().row.getObjectKey();
            }
        }
        Table table = realm.schema.getTable(Attribute.class);
        long tableNativePtr = table.nativeTableRefPtr;
        RealmSchema schema = realm.schema;
        schema.checkIndices();
        AttributeColumnInfo columnInfo = (AttributeColumnInfo) schema.columnIndices.getColumnInfo(Attribute.class);
        long pkColumnIndex = columnInfo.idIndex;
        long rowIndex = -1L;
        Object primaryKeyValue = object.realmGet$id();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$id());
        }
        // Reuses the row with this id if one exists, otherwise creates it. Unlike insert, there is
        // no Table.throwDuplicatePrimaryKeyException branch here.
        if (rowIndex == -1L) {
            // Only a missing id creates a row. Otherwise rowIndex already points at the row being
            // overwritten.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$id());
        }
        cache.put(object, rowIndex);
        String realmGet$name = object.realmGet$name();
        // Unlike insert, a null string is written as null. For example, a stored row with id 7 and
        // name "x", given an object with id 7 and a null name, ends with name cleared.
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

    /**
     * Runs insertOrUpdate's logic for each element, with one table and column-info lookup.
     * Elements already in the cache are skipped, and same-realm managed elements only have their
     * key recorded.
     */
    public static void insertOrUpdateList(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache)
    {
        Table table = realm.schema.getTable(Attribute.class);
        long tableNativePtr = table.nativeTableRefPtr;
        RealmSchema schema = realm.schema;
        schema.checkIndices();
        AttributeColumnInfo columnInfo = (AttributeColumnInfo) schema.columnIndices.getColumnInfo(Attribute.class);
        long pkColumnIndex = columnInfo.idIndex;
        Attribute objectList = null;
        while (objects.hasNext()) {
            objectList = (Attribute) objects.next();
            if(!cache.containsKey(objectList)) {
                if (objectList instanceof RealmObjectProxy
                        && !RealmObject.isFrozen(objectList)) {
                    RealmObjectProxy objProxy = (RealmObjectProxy) objectList;
                    if (objProxy.realmGet$proxyState().realm != null && objProxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                        cache.put(objectList, objProxy.realmGet$proxyState().row.getObjectKey());
                        continue;
                    }
                }
                long rowIndex = -1L;
                Object primaryKeyValue = objectList.realmGet$id();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, objectList.realmGet$id());
                }
                // An element whose id exists overwrites that row, so two elements with the same id
                // leave the later element's values.
                if (rowIndex == -1L) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, objectList.realmGet$id());
                }
                cache.put(objectList, rowIndex);
                String realmGet$name = objectList.realmGet$name();
                // A null string clears the column, so every field of the row ends up matching the
                // element.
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

    /**
     * Returns the binding that equals, hashCode and every accessor read from.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public boolean equals (Object o)
    {
        if (this == o) {
            return true;
        }
        // Requires the exact proxy class, so a plain Attribute with equal field values never
        // equals a proxy.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Two proxies are equal only when configuration.canonicalPath, isFrozen(), version ID, table name and object key all
        // match. The same row read at two different versions is not equal.
        BaseRealm schema = proxyState.realm;
        BaseRealm schema2 = ((net_teltaza_kiotviet_io_model_AttributeRealmProxy)o).proxyState.realm;
        String path1 = schema.configuration.canonicalPath;
        String path2 = schema2.configuration.canonicalPath;
        // Null-safe comparison: two null paths count as equal.
        if (path1 == null ? path2 != null : !path1.equals(path2)) {
            return false;
        }

        if (schema.isFrozen() != schema2.isFrozen()) {
            return false;
        }
        // Version IDs differ when the two proxies see the realm at different versions, so a row
        // read before and after a write compares unequal.
        if (!schema.sharedRealm.getVersionID().equals(schema2.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName1 = proxyState.row.getTable().getName();
        String tableName2 = ((net_teltaza_kiotviet_io_model_AttributeRealmProxy)o).proxyState.row.getTable().getName();
        if (tableName1 == null ? tableName2 != null : !tableName1.equals(tableName2)) {
            return false;
        }

        // Last check: the same table, realm and version also need the same row key.
        if (proxyState.row.getObjectKey() != ((net_teltaza_kiotviet_io_model_AttributeRealmProxy)o).proxyState.row.getObjectKey()) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Hashes only configuration.canonicalPath, the table name and the object key. equals checks all of these plus
        // isFrozen() and the version ID, so objects that are equal always hash the same.
        String realmName = proxyState.realm.configuration.canonicalPath;
        // Reads the table name from the bound row, so it needs a row to be present.
        String tableName = proxyState.row.getTable().getName();
        long rowIndex = proxyState.row.getObjectKey();

        // Combines the three parts with the usual 17 and 31 multipliers. The order of the parts
        // changes the result.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into an int by XOR-ing its high and low halves. For example, key 5
        // gives 5 ^ 0 = 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString()
    {
        // When RealmObject.isValid reports false, the fields are not read, because every getter
        // calls checkIfValid first.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Fields are appended in schema order: id, name, compareName, loaded, managed, valid,
        // selected.
        StringBuilder stringBuilder = StringBuilderFactory.create("Attribute = proxy[", "{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        // A null string is printed as the text "null" rather than being passed on as a null
        // reference.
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
    public void realm$injectObjectContext() {
        if (proxyState != null) {
            return;
        }
        BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        // Casts to AttributeColumnInfo, so the context must hold this model's column info when a
        // proxy is built.
        columnInfo = (AttributeColumnInfo) objectContext.columnInfo;
        proxyState = new ProxyState<Attribute>(this);
        proxyState.realm = objectContext.realm;
        proxyState.row = objectContext.row;
        // acceptDefaultValue decides whether setter calls made while the proxy is under
        // construction are written or dropped.
        proxyState.acceptDefaultValue = objectContext.acceptDefaultValue;
        proxyState.excludeFields = objectContext.excludeFields;
    }

    @Override
    public long realmGet$id() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getLong(columnInfo.idIndex);
    }

    @Override
    public void realmSet$id(long value) {
        if (!proxyState.underConstruction) {
            // Primary key field 'id' cannot be changed after object was created.
            throw RealmErrors.createException(proxyState.realm, "Primary key field 'id' cannot be changed after object was created.");
        }
    }

    @Override
    public String realmGet$name() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.nameIndex);
    }

    @Override
    public void realmSet$name(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            Row row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.nameIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.nameIndex, row.getObjectKey(), value, true);
            }
            return;
        }

        // After construction, writes go straight to the bound row once checkIfValid passes. A null
        // value becomes a stored null.
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.nameIndex);
        } else {
            proxyState.row.setString(columnInfo.nameIndex, value);
        }
    }

    @Override
    public String realmGet$compareName() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getString(columnInfo.compareNameIndex);
    }

    @Override
    public void realmSet$compareName(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            Row row = proxyState.row;
            if (value == null) {
                row.getTable().setNull(columnInfo.compareNameIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.compareNameIndex, row.getObjectKey(), value, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.compareNameIndex);
        } else {
            proxyState.row.setString(columnInfo.compareNameIndex, value);
        }
    }

    @Override
    public boolean realmGet$loaded() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getBoolean(columnInfo.loadedIndex);
    }

    @Override
    public void realmSet$loaded(boolean value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            Row row = proxyState.row;
            row.getTable().setBoolean(columnInfo.loadedIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.realm.checkIfValid();
        proxyState.row.setBoolean(columnInfo.loadedIndex, value);
    }

    @Override
    public boolean realmGet$managed() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getBoolean(columnInfo.managedIndex);
    }

    @Override
    public void realmSet$managed(boolean value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            Row row = proxyState.row;
            row.getTable().setBoolean(columnInfo.managedIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.realm.checkIfValid();
        proxyState.row.setBoolean(columnInfo.managedIndex, value);
    }

    @Override
    public boolean realmGet$valid() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getBoolean(columnInfo.validIndex);
    }

    @Override
    public void realmSet$valid(boolean value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            Row row = proxyState.row;
            row.getTable().setBoolean(columnInfo.validIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.realm.checkIfValid();
        proxyState.row.setBoolean(columnInfo.validIndex, value);
    }

    @Override
    public boolean realmGet$selected() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getBoolean(columnInfo.selectedIndex);
    }

    @Override
    public void realmSet$selected(boolean value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            Row row = proxyState.row;
            row.getTable().setBoolean(columnInfo.selectedIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.realm.checkIfValid();
        proxyState.row.setBoolean(columnInfo.selectedIndex, value);
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The 7 is the number of persisted properties added below, and 0 is the number of computed
        // ones. Adding or removing a field means changing that count too.
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "Attribute", false, 7, 0);
        // id is flagged as the primary key and required. name and compareName are not required,
        // which is why the code above can store null in them.
        builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, true, false, true);
        builder.addPersistedProperty("", "name", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "compareName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "loaded", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "managed", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "valid", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "selected", RealmFieldType.BOOLEAN, false, false, true);
        return builder.build();
    }

    /**
     * Holds the column key of each Attribute field, each found by its name in the realm's
     * Attribute schema. Proxies and the insert methods address columns only through these keys.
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
            // The 7 matches the seven column keys registered below.
            super(7, true);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Attribute");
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
