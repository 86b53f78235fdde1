/*
 * Stores a CustomerGroupDetail's seven fields in a row of a Realm table instead of in Java fields,
 * and moves objects between that table and plain instances. The static schema describes the table,
 * with id as the primary key and every column required, and CustomerGroupDetailColumnInfo maps
 * each property name to the column key that every accessor reads. Each getter checks the realm and
 * reads the proxy's row, and setters write through the row once construction has finished. The
 * static copyOrUpdate, insert and insertOrUpdate methods write unmanaged objects into the table,
 * and createDetachedCopy reads a managed one back into a plain instance. A proxy takes its realm
 * and row from the thread-local BaseRealm.objectContext, which callers fill just before
 * constructing it and clear right after.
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

import net.teltaza.kiotviet.io.model.CustomerGroupDetail;

import unnamed.RealmErrors;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.RealmSchema;
import io.realm.ImportFlag;
import io.realm.ProxyState;
import io.realm.internal.ColumnInfo;
import io.realm.RealmModel;

public class net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy extends net.teltaza.kiotviet.io.model.CustomerGroupDetail
    implements RealmObjectProxy {

    /**
     * Holds the column key of each persisted property, found by name in the "CustomerGroupDetail"
     * object schema, so accessors can address cells without looking up names on every call.
     */
    public static final class CustomerGroupDetailColumnInfo extends ColumnInfo {
        public long loadedIndex;
        public long validIndex;
        public long managedIndex;
        public long idIndex;
        public long customerIdIndex;
        public long groupIdIndex;
        public long offlineIndex;

        public CustomerGroupDetailColumnInfo(OsSchemaInfo schemaInfo) {
            // The 7 matches the seven addColumnDetails calls below; keep it in step with them when
            // a property is added or removed.
            super(7, true);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("CustomerGroupDetail");
            // Each call returns the column key for the named property, and that key is stored in
            // the field the matching getter and setter use. The public and internal names are the
            // same string for every property here.
            this.loadedIndex = addColumnDetails("loaded", "loaded", objectSchemaInfo);
            this.validIndex = addColumnDetails("valid", "valid", objectSchemaInfo);
            this.managedIndex = addColumnDetails("managed", "managed", objectSchemaInfo);
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.customerIdIndex = addColumnDetails("customerId", "customerId", objectSchemaInfo);
            this.groupIdIndex = addColumnDetails("groupId", "groupId", objectSchemaInfo);
            this.offlineIndex = addColumnDetails("offline", "offline", objectSchemaInfo);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both arguments are cast, so passing any other ColumnInfo subclass throws
            // ClassCastException; every one of the seven keys is then overwritten in dst.
            final CustomerGroupDetailColumnInfo src = (CustomerGroupDetailColumnInfo) rawSrc;
            final CustomerGroupDetailColumnInfo dst = (CustomerGroupDetailColumnInfo) rawDst;
            dst.loadedIndex = src.loadedIndex;
            dst.validIndex = src.validIndex;
            dst.managedIndex = src.managedIndex;
            dst.idIndex = src.idIndex;
            dst.customerIdIndex = src.customerIdIndex;
            dst.groupIdIndex = src.groupIdIndex;
            dst.offlineIndex = src.offlineIndex;
        }
    }

    /**
     * Built once in the static initializer and describes the table this class needs: seven
     * persisted properties and no computed ones.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

    /**
     * Both fields are null until realm$injectObjectContext fills them from the thread-local
     * context; every accessor dereferences them.
     */
    public CustomerGroupDetailColumnInfo columnInfo;
    public ProxyState<net.teltaza.kiotviet.io.model.CustomerGroupDetail> proxyState;

    static {
        // Arguments are the public name (empty), the class name used as the table's key, not
        // embedded, seven persisted properties and zero computed properties.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "CustomerGroupDetail", false, 7, 0);
        // The three flags are primary key, indexed and required. All seven properties are
        // required, which matches the primitive boolean and long fields they back.
        builder.addPersistedProperty("", "loaded", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "valid", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "managed", RealmFieldType.BOOLEAN, false, false, true);
        // id is the only property with the primary-key flag set, which is why realmSet$id refuses
        // changes and insert looks rows up by this column.
        builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, true, false, true);
        builder.addPersistedProperty("", "customerId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "groupId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "offline", RealmFieldType.BOOLEAN, false, false, true);
        expectedObjectSchemaInfo = builder.build();
    }

    /**
     * proxyState must already be set when this runs. Once construction is marked finished, setters
     * write through the row, and realmSet$id throws.
     */
    public net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // The early return makes injection run at most once, so a later call cannot replace the
        // realm and row with whatever the thread-local holds at that moment.
        if (proxyState != null) {
            return;
        }
        // The context is thread-local, so this only sees values filled in on the same thread
        // between the fill and the clear in copyOrUpdate.
        final BaseRealm.RealmObjectContext realmThreadContext = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        this.columnInfo = (CustomerGroupDetailColumnInfo) realmThreadContext.columnInfo;
        this.proxyState = new ProxyState<net.teltaza.kiotviet.io.model.CustomerGroupDetail>(this);
        proxyState.realm = realmThreadContext.realm;
        proxyState.row = realmThreadContext.row;
        proxyState.acceptDefaultValue = realmThreadContext.acceptDefaultValue;
        proxyState.excludeFields = realmThreadContext.excludeFields;
    }

    @Override
    public boolean realmGet$loaded() {
        // checkIfValid throws if the realm is closed or used from a thread other than its own, so
        // a stale row is never read.
        proxyState.realm.checkIfValid();
        return (boolean) proxyState.row.getBoolean(columnInfo.loadedIndex);
    }

    @Override
    public void realmSet$loaded(boolean value) {
        // Every setter follows this pattern. When proxyState.underConstruction is false the value is written
        // through the row. When it is true, the value is written through the table at the row's
        // index, and only if acceptDefaultValue is set. Otherwise the value is not stored.
        if (!proxyState.underConstruction) {
            proxyState.realm.checkIfValid();
            proxyState.row.setBoolean(columnInfo.loadedIndex, value);
        } else if (proxyState.acceptDefaultValue) {
            final Row row = proxyState.row;
            // The trailing true marks the write as a default value, used only while the object is
            // still under construction.
            row.getTable().setBoolean(columnInfo.loadedIndex, row.getObjectKey(), value, true);
        }
    }

    @Override
    public boolean realmGet$valid() {
        proxyState.realm.checkIfValid();
        return (boolean) proxyState.row.getBoolean(columnInfo.validIndex);
    }

    @Override
    public void realmSet$valid(boolean value) {
        if (!proxyState.underConstruction) {
            proxyState.realm.checkIfValid();
            proxyState.row.setBoolean(columnInfo.validIndex, value);
        } else if (proxyState.acceptDefaultValue) {
            final Row row = proxyState.row;
            row.getTable().setBoolean(columnInfo.validIndex, row.getObjectKey(), value, true);
        }
    }

    @Override
    public boolean realmGet$managed() {
        proxyState.realm.checkIfValid();
        return (boolean) proxyState.row.getBoolean(columnInfo.managedIndex);
    }

    @Override
    public void realmSet$managed(boolean value) {
        if (!proxyState.underConstruction) {
            proxyState.realm.checkIfValid();
            proxyState.row.setBoolean(columnInfo.managedIndex, value);
        } else if (proxyState.acceptDefaultValue) {
            final Row row = proxyState.row;
            row.getTable().setBoolean(columnInfo.managedIndex, row.getObjectKey(), value, true);
        }
    }

    @Override
    public long realmGet$id() {
        proxyState.realm.checkIfValid();
        return (long) proxyState.row.getLong(columnInfo.idIndex);
    }

    @Override
    public void realmSet$id(long value) {
        // The primary key may only be set while the object is being constructed
        if (!proxyState.underConstruction) {
            // The check ignores the value, so even re-setting the current id throws. During
            // construction nothing is written here; the id comes from the row that copyOrUpdate or
            // insert created with it.
            throw RealmErrors.createException(proxyState.realm, "Primary key field 'id' cannot be changed after object was created.");
        }
    }

    @Override
    public long realmGet$customerId() {
        proxyState.realm.checkIfValid();
        // customerId and groupId are plain long columns, not links, so no other object is loaded
        // or copied with them.
        return (long) proxyState.row.getLong(columnInfo.customerIdIndex);
    }

    @Override
    public void realmSet$customerId(long value) {
        if (!proxyState.underConstruction) {
            proxyState.realm.checkIfValid();
            proxyState.row.setLong(columnInfo.customerIdIndex, value);
        } else if (proxyState.acceptDefaultValue) {
            final Row row = proxyState.row;
            row.getTable().setLong(columnInfo.customerIdIndex, row.getObjectKey(), value, true);
        }
    }

    @Override
    public long realmGet$groupId() {
        proxyState.realm.checkIfValid();
        return (long) proxyState.row.getLong(columnInfo.groupIdIndex);
    }

    @Override
    public void realmSet$groupId(long value) {
        if (!proxyState.underConstruction) {
            proxyState.realm.checkIfValid();
            proxyState.row.setLong(columnInfo.groupIdIndex, value);
        } else if (proxyState.acceptDefaultValue) {
            final Row row = proxyState.row;
            row.getTable().setLong(columnInfo.groupIdIndex, row.getObjectKey(), value, true);
        }
    }

    @Override
    public boolean realmGet$offline() {
        proxyState.realm.checkIfValid();
        return (boolean) proxyState.row.getBoolean(columnInfo.offlineIndex);
    }

    @Override
    public void realmSet$offline(boolean value) {
        if (!proxyState.underConstruction) {
            proxyState.realm.checkIfValid();
            proxyState.row.setBoolean(columnInfo.offlineIndex, value);
        } else if (proxyState.acceptDefaultValue) {
            final Row row = proxyState.row;
            row.getTable().setBoolean(columnInfo.offlineIndex, row.getObjectKey(), value, true);
        }
    }

    /**
     * Returns a managed CustomerGroupDetail for object. The cache maps each source object to the
     * proxy made for it during one operation, so a source met twice yields one row. With update
     * set, the row holding the same id is overwritten in place; otherwise, or when no such row
     * exists, a new row is created.
     */
    public static net.teltaza.kiotviet.io.model.CustomerGroupDetail copyOrUpdate(Realm realm, CustomerGroupDetailColumnInfo columnInfo, net.teltaza.kiotviet.io.model.CustomerGroupDetail object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Frozen objects skip this block and are always copied. A live object already managed by a
        // Realm with the same path is returned unchanged. One whose realm's threadId differs from this
        // realm's is rejected before any write.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy existingObj = (RealmObjectProxy) object;
            if (existingObj.realmGet$proxyState().realm != null) {
                final BaseRealm otherRealm = existingObj.realmGet$proxyState().realm;
                // The thread check runs before the path check, so an object from another thread is
                // rejected even when it lives in the same file.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // The same canonical path means the object already lives in this Realm file, so it
                // is returned as is and nothing is written.
                if (otherRealm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                    return object;
                }
            }
        }
        ThreadLocal threadLocal = BaseRealm.objectContext;
        BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) threadLocal.get();
        // A hit means this source object was already copied in the current operation, and the
        // earlier proxy is returned instead of adding a second row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (CustomerGroupDetail) cachedRealmObject;
        }
        CustomerGroupDetail realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.schema.getTable(CustomerGroupDetail.class);
            // findFirstLong returns -1 when no row holds this id. For example, an update with id
            // 42 that is absent gives -1, canUpdate turns false, and the create branch adds a new
            // row with id 42.
            long rowIndex = table.findFirstLong(columnInfo.idIndex, object.realmGet$id());
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    UncheckedRow row = table.getUncheckedRow(rowIndex);
                    final List<String> excludeFields = Collections.emptyList();
                    // realm$injectObjectContext() reads the realm, row, column info and excluded-field list from this
                    // thread-local context, so all of it must be filled in before the proxy is
                    // constructed.
                    context.realm = realm;
                    context.row = row;
                    context.columnInfo = columnInfo;
                    context.acceptDefaultValue = false;
                    context.excludeFields = excludeFields;
                    realmObject = new net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy();
                    ((Map) cache).put(object, realmObject);
                } finally {
                    // Clearing in finally keeps a failed construction from leaving this realm and
                    // row in the thread-local for the next proxy built on this thread.
                    context.clear();
                }
            }
        }
        if (canUpdate) {
            Table table = realm.schema.getTable(CustomerGroupDetail.class);
            // All seven columns, id included, are written again. updateExistingTopLevelObject
            // finds the row by its primary key, so the proxy made above shows the new values.
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);
            builder.addBoolean(columnInfo.loadedIndex, object.realmGet$loaded());
            builder.addBoolean(columnInfo.validIndex, object.realmGet$valid());
            builder.addBoolean(columnInfo.managedIndex, object.realmGet$managed());
            builder.addInteger(columnInfo.idIndex, object.realmGet$id());
            builder.addInteger(columnInfo.customerIdIndex, object.realmGet$customerId());
            builder.addInteger(columnInfo.groupIdIndex, object.realmGet$groupId());
            builder.addBoolean(columnInfo.offlineIndex, object.realmGet$offline());
            builder.updateExistingTopLevelObject();
        } else {
            // The create branch checks the cache again before building a new row.
            RealmObjectProxy cachedCopy = cache.get(object);
            if (cachedCopy != null) {
                realmObject = (CustomerGroupDetail) cachedCopy;
            } else {
                Table table = realm.schema.getTable(CustomerGroupDetail.class);
                OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                builder.addBoolean(columnInfo.loadedIndex, object.realmGet$loaded());
                builder.addBoolean(columnInfo.validIndex, object.realmGet$valid());
                builder.addBoolean(columnInfo.managedIndex, object.realmGet$managed());
                builder.addInteger(columnInfo.idIndex, object.realmGet$id());
                builder.addInteger(columnInfo.customerIdIndex, object.realmGet$customerId());
                builder.addInteger(columnInfo.groupIdIndex, object.realmGet$groupId());
                builder.addBoolean(columnInfo.offlineIndex, object.realmGet$offline());
                UncheckedRow row = builder.createNewObject();
                BaseRealm.RealmObjectContext copyContext = (BaseRealm.RealmObjectContext) threadLocal.get();
                RealmSchema schema = realm.schema;
                // checkIndices runs before the column keys are fetched from the schema. The proxy
                // then gets the schema's own column info, not the columnInfo argument.
                schema.checkIndices();
                ColumnInfo rowColumnInfo = schema.columnIndices.getColumnInfo(CustomerGroupDetail.class);
                final List<String> excludeFields = Collections.emptyList();
                copyContext.realm = realm;
                copyContext.row = row;
                copyContext.columnInfo = rowColumnInfo;
                copyContext.acceptDefaultValue = false;
                copyContext.excludeFields = excludeFields;
                realmObject = new net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy();
                // The context is cleared straight after construction so the next proxy on this
                // thread does not inherit this row.
                copyContext.clear();
                ((Map) cache).put(object, realmObject);
            }
        }
        return realmObject;
    }

    /**
     * Writes one object directly through native table calls without building a proxy, and returns
     * the new row's key. An id that already exists makes it throw instead of overwriting, and the
     * cache records object to row key.
     */
    public static long insert(Realm realm, net.teltaza.kiotviet.io.model.CustomerGroupDetail object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.realmGet$proxyState().realm != null
                    && objectProxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                // An object already managed by this Realm file is not copied; its existing key is
                // returned.
                return objectProxy.realmGet$proxyState().row.getObjectKey();
            }
        }
        Table table = realm.schema.getTable(CustomerGroupDetail.class);
        long tableNativePtr = table.nativeTableRefPtr;
        RealmSchema schema = realm.schema;
        // checkIndices runs before the column keys are read from the schema, so the keys match the
        // open file.
        schema.checkIndices();
        CustomerGroupDetailColumnInfo columnInfo = (CustomerGroupDetailColumnInfo) schema.columnIndices.getColumnInfo(CustomerGroupDetail.class);
        long pkColumnIndex = columnInfo.idIndex;
        long rowIndex = -1L;
        Long primaryKeyValue = object.realmGet$id();
        if (primaryKeyValue != null) {
            // nativeFindFirstInt returns -1 when no row has this id, which is the only case where
            // insert goes on.
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$id());
        }
        // An existing row with this id is never overwritten by insert. Table.throwDuplicatePrimaryKeyException receives the
        // duplicate key and insertion stops here, so in the batch form the rows already written
        // for earlier objects stay in place.
        if (rowIndex != -1L) {
            // an object with this primary key already exists
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
            throw null;
        }
        // The row is created with its primary key already set, so only the other six columns are
        // written after it. The trailing false on each setter marks the write as not a default
        // value.
        rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$id());
        // The key is cached before the columns are filled, so a later lookup of this object in the
        // same operation finds the row.
        cache.put(object, rowIndex);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.loadedIndex, rowIndex, object.realmGet$loaded(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.validIndex, rowIndex, object.realmGet$valid(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.managedIndex, rowIndex, object.realmGet$managed(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.customerIdIndex, rowIndex, object.realmGet$customerId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.groupIdIndex, rowIndex, object.realmGet$groupId(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.offlineIndex, rowIndex, object.realmGet$offline(), false);
        return rowIndex;
    }

    /**
     * Batch form of insert: the table and column keys are looked up once for all objects. Objects
     * already in the cache are skipped, so one appearing twice in the iterator gets one row.
     * Managed objects from this file are recorded with their existing key and not copied.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.schema.getTable(CustomerGroupDetail.class);
        long tableNativePtr = table.nativeTableRefPtr;
        RealmSchema schema = realm.schema;
        schema.checkIndices();
        CustomerGroupDetailColumnInfo columnInfo = (CustomerGroupDetailColumnInfo) schema.columnIndices.getColumnInfo(CustomerGroupDetail.class);
        long pkColumnIndex = columnInfo.idIndex;
        CustomerGroupDetail object = null;
        while (objects.hasNext()) {
            object = (CustomerGroupDetail) objects.next();
            if(cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                RealmObjectProxy objectProxy = (RealmObjectProxy) object;
                if (objectProxy.realmGet$proxyState().realm != null
                        && objectProxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                    cache.put(object, objectProxy.realmGet$proxyState().row.getObjectKey());
                    continue;
                }
            }
            long rowIndex = -1L;
            Long primaryKeyValue = object.realmGet$id();
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$id());
            }
            if (rowIndex != -1L) {
                // an object with this primary key already exists
                Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                throw null;
            }
            // Each object gets its own new row keyed by its id; a duplicate id stops the loop with
            // the rows for earlier objects already written.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$id());
            cache.put(object, rowIndex);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.loadedIndex, rowIndex, object.realmGet$loaded(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.validIndex, rowIndex, object.realmGet$valid(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.managedIndex, rowIndex, object.realmGet$managed(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.customerIdIndex, rowIndex, object.realmGet$customerId(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.groupIdIndex, rowIndex, object.realmGet$groupId(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.offlineIndex, rowIndex, object.realmGet$offline(), false);
        }
    }

    /**
     * Like insert, but an existing row with the same id is reused and overwritten rather than
     * rejected. For example, if row id 7 holds customerId 3 and the object has id 7 and customerId
     * 5, the same row ends with customerId 5 and its key is returned.
     */
    public static long insertOrUpdate(Realm realm, net.teltaza.kiotviet.io.model.CustomerGroupDetail object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.realmGet$proxyState().realm != null
                    && objectProxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                return objectProxy.realmGet$proxyState().row.getObjectKey();
            }
        }
        Table table = realm.schema.getTable(CustomerGroupDetail.class);
        long tableNativePtr = table.nativeTableRefPtr;
        RealmSchema schema = realm.schema;
        schema.checkIndices();
        CustomerGroupDetailColumnInfo columnInfo = (CustomerGroupDetailColumnInfo) schema.columnIndices.getColumnInfo(CustomerGroupDetail.class);
        long pkColumnIndex = columnInfo.idIndex;
        long rowIndex = -1L;
        Object primaryKeyValue = object.realmGet$id();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$id());
        }
        // Only a missing id creates a row; otherwise every non-key column of the found row is
        // overwritten with the object's values.
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$id());
        }
        cache.put(object, rowIndex);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.loadedIndex, rowIndex, object.realmGet$loaded(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.validIndex, rowIndex, object.realmGet$valid(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.managedIndex, rowIndex, object.realmGet$managed(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.customerIdIndex, rowIndex, object.realmGet$customerId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.groupIdIndex, rowIndex, object.realmGet$groupId(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.offlineIndex, rowIndex, object.realmGet$offline(), false);
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate with the same skip rules as the batch insert: cached objects
     * and objects already managed by this file are not written again.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.schema.getTable(CustomerGroupDetail.class);
        long tableNativePtr = table.nativeTableRefPtr;
        RealmSchema schema = realm.schema;
        schema.checkIndices();
        CustomerGroupDetailColumnInfo columnInfo = (CustomerGroupDetailColumnInfo) schema.columnIndices.getColumnInfo(CustomerGroupDetail.class);
        long pkColumnIndex = columnInfo.idIndex;
        CustomerGroupDetail object = null;
        while (objects.hasNext()) {
            object = (CustomerGroupDetail) objects.next();
            if(cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                RealmObjectProxy objectProxy = (RealmObjectProxy) object;
                if (objectProxy.realmGet$proxyState().realm != null
                        && objectProxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                    cache.put(object, objectProxy.realmGet$proxyState().row.getObjectKey());
                    continue;
                }
            }
            long rowIndex = -1L;
            Object primaryKeyValue = object.realmGet$id();
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$id());
            }
            // For each object, a row with the same id is overwritten and a missing id gets a new
            // row, so duplicate ids in the batch end in one row holding the last object's values.
            if (rowIndex == -1L) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$id());
            }
            cache.put(object, rowIndex);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.loadedIndex, rowIndex, object.realmGet$loaded(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.validIndex, rowIndex, object.realmGet$valid(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.managedIndex, rowIndex, object.realmGet$managed(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.customerIdIndex, rowIndex, object.realmGet$customerId(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.groupIdIndex, rowIndex, object.realmGet$groupId(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.offlineIndex, rowIndex, object.realmGet$offline(), false);
        }
    }

    /**
     * Builds a plain, unmanaged CustomerGroupDetail holding the same seven values. The schema has
     * no link fields, so the depth limit only decides whether this object itself is copied. For
     * example, maxDepth 0 copies at currentDepth 0 and returns null at currentDepth 1. The cache
     * maps each managed object to its copy and the smallest depth it was seen at.
     */
    public static net.teltaza.kiotviet.io.model.CustomerGroupDetail createDetachedCopy(net.teltaza.kiotviet.io.model.CustomerGroupDetail realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        net.teltaza.kiotviet.io.model.CustomerGroupDetail unmanagedObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (net.teltaza.kiotviet.io.model.CustomerGroupDetail) cachedObject.object;
            }
            unmanagedObject = (net.teltaza.kiotviet.io.model.CustomerGroupDetail) cachedObject.object;
            // A copy first made at depth 2 and now reached at depth 1 gets minDepth 1 and has its
            // fields written again below.
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new net.teltaza.kiotviet.io.model.CustomerGroupDetail();
            // The copy is cached before its fields are set, with the depth it was first reached
            // at.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        Realm realm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().realm;
        unmanagedObject.realmSet$loaded(realmObject.realmGet$loaded());
        unmanagedObject.realmSet$valid(realmObject.realmGet$valid());
        unmanagedObject.realmSet$managed(realmObject.realmGet$managed());
        // The id is copied like any other field because the target is a plain instance, not a
        // proxy.
        unmanagedObject.realmSet$id(realmObject.realmGet$id());
        unmanagedObject.realmSet$customerId(realmObject.realmGet$customerId());
        unmanagedObject.realmSet$groupId(realmObject.realmGet$groupId());
        unmanagedObject.realmSet$offline(realmObject.realmGet$offline());

        return unmanagedObject;
    }

    @Override
    public String toString() {
        // An invalid object returns early because the getters below would throw on a closed realm
        // or deleted row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // A result looks like CustomerGroupDetail =
        // proxy[{loaded:true},{valid:true},{managed:true},{id:7},{customerId:3},{groupId:2},{offline:false}].
        StringBuilder stringBuilder = new StringBuilder("CustomerGroupDetail = proxy[");
        stringBuilder.append("{loaded:");
        stringBuilder.append(realmGet$loaded());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{valid:");
        stringBuilder.append(realmGet$valid());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{managed:");
        stringBuilder.append(realmGet$managed());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{customerId:");
        stringBuilder.append(realmGet$customerId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupId:");
        stringBuilder.append(realmGet$groupId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{offline:");
        stringBuilder.append(realmGet$offline());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // The hash combines the file path, table name and object key, the same values equals
        // compares, so proxies of one row hash alike. The version is left out, which only makes
        // unequal proxies of different versions share a hash.
        String realmName = proxyState.realm.configuration.canonicalPath;
        String tableName = proxyState.row.getTable().getName();
        long rowIndex = proxyState.row.getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The 64-bit key is folded into an int by XOR of its two halves. For example, key
        // 4294967297 gives 4294967297 ^ 1 = 4294967296, whose low 32 bits are 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass must match exactly, so a plain CustomerGroupDetail never equals a proxy, even
        // with the same values.
        if (o == null || getClass() != o.getClass()) return false;

        net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy aCustomerGroupDetail = (net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy)o;

        BaseRealm realm = proxyState.realm;
        BaseRealm otherRealm = aCustomerGroupDetail.proxyState.realm;
        String path = realm.configuration.canonicalPath;
        String otherPath = otherRealm.configuration.canonicalPath;
        // Null-safe comparison: two null paths count as equal, and a null against a non-null
        // counts as different.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        // Two proxies of the same row are unequal when their realms differ in isFrozen() or sit at
        // different version IDs.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) return false;

        String tableName = proxyState.row.getTable().getName();
        String otherTableName = aCustomerGroupDetail.proxyState.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies are equal only when they reach the same object key in the same table of the
        // same file, with the same frozen state and version.
        return proxyState.row.getObjectKey() == aCustomerGroupDetail.proxyState.row.getObjectKey();
    }
}
