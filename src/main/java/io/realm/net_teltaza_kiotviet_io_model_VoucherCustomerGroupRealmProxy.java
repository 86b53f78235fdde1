/*
 * Maps VoucherCustomerGroup model objects onto rows of a "VoucherCustomerGroup" table with four
 * integer columns, with localId as the primary key. A static block builds the expected schema, and
 * VoucherCustomerGroupColumnInfo resolves each column's index from the live schema. Proxy
 * instances use those indices to read and write their row through proxyState. In copyOrUpdate,
 * each proxy is created right after the thread-local BaseRealm.objectContext is filled, and
 * realm$injectObjectContext copies that context into the new instance. The static insert methods
 * write rows directly through the native table pointer without creating proxies, while
 * createDetachedCopy goes the other way and copies a row's values into a plain unmanaged object.
 */
package io.realm;

import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Property;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.realm.internal.ColumnInfo;
import io.realm.ImportFlag;
import io.realm.RealmObject;
import io.realm.ProxyState;
import io.realm.RealmSchema;
import unnamed.RealmErrors;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import unnamed.StringBuilderFactory;
import unnamed.ToStringUtils;

// Realm proxy that backs managed VoucherCustomerGroup objects.
public class net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy extends net.teltaza.kiotviet.io.model.VoucherCustomerGroup
    implements RealmObjectProxy {

    /**
     * Built once by the static block below and never reassigned. It describes the table layout
     * this proxy expects: four persisted properties and zero computed ones.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;
    /**
     * columnInfo is taken from the thread-local context in realm$injectObjectContext(). It maps each field to its column
     * index in the table.
     */
    public VoucherCustomerGroupColumnInfo columnInfo;

    // Builds the expected schema of the "VoucherCustomerGroup" table.
    static {
        // The array size must match the number of assignments below. A new property also needs a
        // column in VoucherCustomerGroupColumnInfo, a getter and setter, and lines in every insert
        // and copy method.
        long[] persistedProperties = new long[4];
        long[] computedProperties = new long[0];
        RealmFieldType integerType = RealmFieldType.INTEGER;
        // Only localId passes true in the first boolean after the type. This matches its role as
        // the key used by findFirstLong, createRowWithPrimaryKey and the throwing
        // realmSet$localId.
        persistedProperties[0] = Property.nativeCreatePersistedProperty("localId", "", Property.convertFromRealmFieldType(integerType, true), true, false);
        persistedProperties[1] = Property.nativeCreatePersistedProperty("id", "", Property.convertFromRealmFieldType(integerType, true), false, false);
        persistedProperties[2] = Property.nativeCreatePersistedProperty("customerGroupId", "", Property.convertFromRealmFieldType(integerType, true), false, false);
        persistedProperties[3] = Property.nativeCreatePersistedProperty("voucherCampaignId", "", Property.convertFromRealmFieldType(integerType, true), false, false);
        // The table name "VoucherCustomerGroup" must match the name looked up in
        // VoucherCustomerGroupColumnInfo and the class used in realm.schema.getTable(...).
        OsObjectSchemaInfo schemaInfo = new OsObjectSchemaInfo("", "VoucherCustomerGroup", false, null);
        // The native property handles are attached to the schema through its nativePtr, so
        // schemaInfo must exist before this call.
        OsObjectSchemaInfo.nativeAddProperties(schemaInfo.nativePtr, persistedProperties, computedProperties);
        expectedObjectSchemaInfo = schemaInfo;
    }

    /**
     * Copies the pending thread-local context into this proxy. copyOrUpdate clears that context
     * right after construction, so its values must be captured here and cannot be read later.
     */
    @Override
    public void realm$injectObjectContext() {
        // realm$injectObjectContext() runs its setup only once; a proxy whose state already exists keeps it.
        if (proxyState != null) {
            return;
        }
        // The thread-local context is filled by copyOrUpdate just before each proxy is
        // constructed. Its fields become the proxy's realm, row, column info,
        // proxyState.acceptDefaultValue and proxyState.excludeFields.
        final BaseRealm.RealmObjectContext realmThreadContext = BaseRealm.objectContext.get();
        // The cast assumes the context holds column info for this class. copyOrUpdate supplies
        // either its columnInfo argument or the entry for VoucherCustomerGroup from
        // realm.schema.columnIndices.
        columnInfo = (net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo) realmThreadContext.columnInfo;
        proxyState = new ProxyState<net.teltaza.kiotviet.io.model.VoucherCustomerGroup>(this);
        proxyState.realm = realmThreadContext.realm;
        proxyState.row = realmThreadContext.row;
        proxyState.acceptDefaultValue = realmThreadContext.acceptDefaultValue;
        proxyState.excludeFields = realmThreadContext.excludeFields;
    }

    /**
     * Indices are looked up by name in the schema found at run time, not taken from their order in
     * expectedObjectSchemaInfo.
     */
    public static final class VoucherCustomerGroupColumnInfo extends ColumnInfo {
        public long localIdIndex;
        public long idIndex;
        public long customerGroupIdIndex;
        public long voucherCampaignIdIndex;

        public VoucherCustomerGroupColumnInfo(OsSchemaInfo schemaInfo) {
            // 4 is the column count and must equal the number of addColumnDetails calls below.
            super(4, true);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("VoucherCustomerGroup");
            // Each call maps a field name to a column name (identical here). It returns the index
            // that the getters, setters and insert methods pass to the row or the native table.
            this.localIdIndex = addColumnDetails("localId", "localId", objectSchemaInfo);
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.customerGroupIdIndex = addColumnDetails("customerGroupId", "customerGroupId", objectSchemaInfo);
            this.voucherCampaignIdIndex = addColumnDetails("voucherCampaignId", "voucherCampaignId", objectSchemaInfo);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo src = (net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo) rawSrc;
            final net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo dst = (net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo) rawDst;
            dst.localIdIndex = src.localIdIndex;
            dst.idIndex = src.idIndex;
            dst.customerGroupIdIndex = src.customerGroupIdIndex;
            dst.voucherCampaignIdIndex = src.voucherCampaignIdIndex;
        }
    }

    /**
     * proxyState stays null until realm$injectObjectContext() runs.
     */
    public ProxyState<net.teltaza.kiotviet.io.model.VoucherCustomerGroup> proxyState;

    /**
     * The body dereferences proxyState, so realm$injectObjectContext must have filled it by the
     * time this runs. The setters below then test proxyState.underConstruction to choose between
     * the construction path and a direct row write.
     */
    public net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * realmGet$proxyState() exposes proxyState. copyOrUpdate and the insert methods read the owning realm from its e
     * field and the row from its row field.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Every getter calls checkIfValid before touching the row, so a closed or wrong-thread realm
     * fails there rather than at the row read.
     */
    @Override
    public long realmGet$localId() {
        proxyState.realm.checkIfValid();
        return (long) proxyState.row.getLong(columnInfo.localIdIndex);
    }

    /**
     * While under construction the value is dropped, which leaves the key already stored by
     * createRowWithPrimaryKey or in the found row. After construction, every call throws, even one
     * that passes the current value.
     */
    @Override
    public void realmSet$localId(long value) {
        if (proxyState.underConstruction) {
            // The primary key is ignored while the object is under construction.
            return;
        }
        throw RealmErrors.createException(proxyState.realm, "Primary key field 'localId' cannot be changed after object was created.");
    }

    @Override
    public long realmGet$id() {
        proxyState.realm.checkIfValid();
        return (long) proxyState.row.getLong(columnInfo.idIndex);
    }

    @Override
    public void realmSet$id(long value) {
        // While the object is under construction, the value is written only when proxyState.acceptDefaultValue is
        // set. That write goes through the table using the row's index. Once construction is over,
        // it is written to the row directly.
        if (proxyState.underConstruction) {
            // copyOrUpdate always sets acceptDefaultValue to false. For proxies built there,
            // assignments made during construction are therefore dropped, and the row keeps the
            // values already stored or written by the builder.
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            row.getTable().setLong(columnInfo.idIndex, row.getObjectKey(), value, true);
            return;
        }
        // The validity check comes before the row write, matching the getters.
        proxyState.realm.checkIfValid();
        proxyState.row.setLong(columnInfo.idIndex, value);
    }

    @Override
    public long realmGet$customerGroupId() {
        proxyState.realm.checkIfValid();
        return (long) proxyState.row.getLong(columnInfo.customerGroupIdIndex);
    }

    @Override
    public void realmSet$customerGroupId(long value) {
        // Follows the same construction rule and validity check as realmSet$id, applied to the
        // customerGroupId column.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            row.getTable().setLong(columnInfo.customerGroupIdIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        proxyState.row.setLong(columnInfo.customerGroupIdIndex, value);
    }

    @Override
    public long realmGet$voucherCampaignId() {
        proxyState.realm.checkIfValid();
        return (long) proxyState.row.getLong(columnInfo.voucherCampaignIdIndex);
    }

    @Override
    public void realmSet$voucherCampaignId(long value) {
        // Follows the same construction rule and validity check as realmSet$id, applied to the
        // voucherCampaignId column.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            row.getTable().setLong(columnInfo.voucherCampaignIdIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        proxyState.row.setLong(columnInfo.voucherCampaignIdIndex, value);
    }

    @Override
    public String toString() {
        // This guard runs first because each getter below reads the row. A deleted object or
        // closed realm therefore yields a fixed string instead of reaching those reads.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = StringBuilderFactory.create("VoucherCustomerGroup = proxy[", "{localId:");
        stringBuilder.append(realmGet$localId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{customerGroupId:");
        stringBuilder.append(realmGet$customerGroupId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{voucherCampaignId:");
        stringBuilder.append(realmGet$voucherCampaignId());
        return ToStringUtils.finish(stringBuilder, "}", "]");
    }

    /**
     * Two proxies are equal only when they point to the same object key in the same table, in
     * realms with the same canonical path, frozen state and version ID. Field values are never
     * compared, so two distinct rows holding identical numbers are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy aVoucherCustomerGroup = (net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy)o;

        BaseRealm realm = proxyState.realm;
        BaseRealm otherRealm = aVoucherCustomerGroup.proxyState.realm;
        String path = realm.configuration.canonicalPath;
        String otherPath = otherRealm.configuration.canonicalPath;
        // The comparison is null-safe: two null paths count as equal, and one null path against a
        // non-null one does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        // The same row seen at two different realm versions compares unequal, even when its values
        // have not changed.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) return false;

        String tableName = proxyState.row.getTable().getName();
        String otherTableName = aVoucherCustomerGroup.proxyState.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.row.getObjectKey() != aVoucherCustomerGroup.proxyState.row.getObjectKey()) return false;

        return true;
    }

    /**
     * Hashes the canonical path, table name and object key, a subset of what equals compares, so
     * equal proxies always hash alike. Version and frozen state are left out, so proxies differing
     * only in those collide.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.realm.configuration.canonicalPath;
        String tableName = proxyState.row.getTable().getName();
        long rowIndex = proxyState.row.getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into an int. Key 5 gives 5 ^ 0 = 5, while key 4294967297 (2^32 + 1)
        // gives 4294967296, whose int cast is 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Returns a managed proxy for object in realm, chosen from four cases. It returns the object
     * itself if it is already managed by a realm at the same path, or the cached result if this
     * call chain has handled it before. Otherwise it uses the existing row with the same localId
     * when update is true, or a newly created row. cache maps source objects to their results, so
     * an object reached twice yields one copy.
     */
    public static net.teltaza.kiotviet.io.model.VoucherCustomerGroup copyOrUpdate(Realm realm, net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo columnInfo, net.teltaza.kiotviet.io.model.VoucherCustomerGroup object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // An unfrozen proxy that already belongs to a realm with the same path is returned
        // unchanged. A proxy from a realm whose threadId differs is rejected with
        // IllegalArgumentException.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            final RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.realmGet$proxyState().realm != null) {
                final BaseRealm otherRealm = objectProxy.realmGet$proxyState().realm;
                // The thread check comes before the path check, so a proxy from another thread is
                // rejected even when its realm has the same path.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext realmThreadContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (net.teltaza.kiotviet.io.model.VoucherCustomerGroup) cachedRealmObject;
        }

        net.teltaza.kiotviet.io.model.VoucherCustomerGroup realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.schema.getTable(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
            // findFirstLong returns -1 when no row has this localId. For example, with update true
            // and localId 42 absent, canUpdate becomes false and the object is created as new in
            // the else branch.
            long rowIndex = table.findFirstLong(columnInfo.localIdIndex, object.realmGet$localId());
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    UncheckedRow row = table.getUncheckedRow(rowIndex);
                    List<String> excludeFields = Collections.emptyList();
                    // The constructor reads its realm, row and column info from this thread-local
                    // context through realm$injectObjectContext(), so all five fields must be set before the proxy is
                    // created. The finally block clears the context even when construction throws.
                    realmThreadContext.realm = realm;
                    realmThreadContext.row = row;
                    realmThreadContext.columnInfo = columnInfo;
                    realmThreadContext.acceptDefaultValue = false;
                    realmThreadContext.excludeFields = excludeFields;
                    realmObject = new io.realm.net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy();
                    // The proxy is cached before its columns are written below, so the map already
                    // holds it during the update.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    realmThreadContext.clear();
                }
            }
        }

        // All four values, the key included, are read from object and passed to
        // updateExistingTopLevelObject, which overwrites the found row's columns.
        if (canUpdate) {
            Table table = realm.schema.getTable(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);
            builder.addInteger(columnInfo.localIdIndex, object.realmGet$localId());
            builder.addInteger(columnInfo.idIndex, object.realmGet$id());
            builder.addInteger(columnInfo.customerGroupIdIndex, object.realmGet$customerGroupId());
            builder.addInteger(columnInfo.voucherCampaignIdIndex, object.realmGet$voucherCampaignId());
            builder.updateExistingTopLevelObject();
        } else {
            RealmObjectProxy cachedCopy = cache.get(object);
            if (cachedCopy != null) {
                realmObject = (net.teltaza.kiotviet.io.model.VoucherCustomerGroup) cachedCopy;
            } else {
                Table table = realm.schema.getTable(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
                OsObjectBuilder builder = new OsObjectBuilder(table, flags);

                // Add all non-"object reference" fields
                builder.addInteger(columnInfo.localIdIndex, object.realmGet$localId());
                builder.addInteger(columnInfo.idIndex, object.realmGet$id());
                builder.addInteger(columnInfo.customerGroupIdIndex, object.realmGet$customerGroupId());
                builder.addInteger(columnInfo.voucherCampaignIdIndex, object.realmGet$voucherCampaignId());

                // createNewObject stores the builder's values, key included, in a new row, and the
                // proxy created next is wrapped around that row.
                UncheckedRow row = builder.createNewObject();
                final BaseRealm.RealmObjectContext threadContext = BaseRealm.objectContext.get();
                RealmSchema configuration = realm.schema;
                configuration.checkIndices();
                // The new proxy gets its column info from realm.schema.columnIndices, not from the
                // columnInfo argument that the builder used.
                ColumnInfo columnInfo1 = configuration.columnIndices.getColumnInfo(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
                List<String> excludeFields = Collections.emptyList();
                threadContext.realm = realm;
                threadContext.row = row;
                threadContext.columnInfo = columnInfo1;
                threadContext.acceptDefaultValue = false;
                threadContext.excludeFields = excludeFields;
                realmObject = new io.realm.net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy();
                threadContext.clear();

                cache.put(object, (RealmObjectProxy) realmObject);
            }
        }
        return realmObject;
    }

    /**
     * Writes object as a new row and returns its object key without creating a proxy. An object
     * already managed by a realm at the same path returns its own row key, and nothing is written.
     */
    public static long insert(Realm realm, net.teltaza.kiotviet.io.model.VoucherCustomerGroup object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objProxy = (RealmObjectProxy) object;
            if (objProxy.realmGet$proxyState().realm != null && objProxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                return objProxy.realmGet$proxyState().row.getObjectKey();
            }
        }
        Table table = realm.schema.getTable(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
        long tableNativePtr = table.nativeTableRefPtr;
        RealmSchema realmContext = realm.schema;
        realmContext.checkIndices();
        net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo columnInfo = (net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo) realmContext.columnIndices.getColumnInfo(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
        long pkColumnIndex = columnInfo.localIdIndex;
        Long pkValue = object.realmGet$localId();
        long rowIndex = -1L;
        if (pkValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$localId());
        }
        // The row is created with the key already set, so only the other three columns are written
        // afterwards. For example, an absent localId 7 gets a new row, and then id,
        // customerGroupId and voucherCampaignId are set on it.
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$localId());
        } else {
            // insert never overwrites: a localId that already has a row is passed to Table.throwDuplicatePrimaryKeyException
            // instead of being written.
            Table.throwDuplicatePrimaryKeyException(pkValue);
            throw null;
        }
        // When the same map is later passed to insertList or insertOrUpdateList, they skip any
        // object already recorded in it.
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.idIndex, rowIndex, object.realmGet$id(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.customerGroupIdIndex, rowIndex, object.realmGet$customerGroupId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.voucherCampaignIdIndex, rowIndex, object.realmGet$voucherCampaignId(), false);
        return rowIndex;
    }

    /**
     * Inserts each object from the iterator. An instance already in cache is skipped, so one that
     * appears twice is written once. Two distinct objects with the same localId still collide: the
     * first creates the row, and the second finds it and throws, while rows written before it stay
     * in the table.
     */
    public static void insertList(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.schema.getTable(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
        long tableNativePtr = table.nativeTableRefPtr;
        RealmSchema realmContext = realm.schema;
        realmContext.checkIndices();
        net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo columnInfo = (net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo) realmContext.columnIndices.getColumnInfo(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
        // The table, column info and key column are resolved once before the loop and reused for
        // every element.
        long pkColumnIndex = columnInfo.localIdIndex;

        net.teltaza.kiotviet.io.model.VoucherCustomerGroup object;
        while (objects.hasNext()) {
            object = (net.teltaza.kiotviet.io.model.VoucherCustomerGroup) objects.next();
            if(!cache.containsKey(object)) {
                // A managed object from a realm at the same path is recorded with its existing key
                // and left unwritten.
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                    RealmObjectProxy objProxy = (RealmObjectProxy) object;
                    if (objProxy.realmGet$proxyState().realm != null && objProxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                        cache.put(object, objProxy.realmGet$proxyState().row.getObjectKey());
                        continue;
                    }
                }
                Long pkValue = object.realmGet$localId();
                long rowIndex = -1L;
                if (pkValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$localId());
                }
                if (rowIndex == -1L) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$localId());
                } else {
                    Table.throwDuplicatePrimaryKeyException(pkValue);
                    throw null;
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.idIndex, rowIndex, object.realmGet$id(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.customerGroupIdIndex, rowIndex, object.realmGet$customerGroupId(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.voucherCampaignIdIndex, rowIndex, object.realmGet$voucherCampaignId(), false);
            }
        }
    }

    /**
     * Works like insert, except that an existing row with the same localId is reused and its three
     * non-key columns are overwritten, so a duplicate key never throws. For example, if a row with
     * localId 7 has id 1, writing an object with localId 7 and id 2 leaves one row, now holding id
     * 2.
     */
    public static long insertOrUpdate(Realm realm, net.teltaza.kiotviet.io.model.VoucherCustomerGroup object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objProxy = (RealmObjectProxy) object;
            if (objProxy.realmGet$proxyState().realm != null && objProxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                return objProxy.realmGet$proxyState().row.getObjectKey();
            }
        }
        Table table = realm.schema.getTable(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
        long tableNativePtr = table.nativeTableRefPtr;
        RealmSchema realmContext = realm.schema;
        realmContext.checkIndices();
        net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo columnInfo = (net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo) realmContext.columnIndices.getColumnInfo(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
        long pkColumnIndex = columnInfo.localIdIndex;
        Long pkValue = object.realmGet$localId();
        long rowIndex = -1L;
        if (pkValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$localId());
        }
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$localId());
        }
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.idIndex, rowIndex, object.realmGet$id(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.customerGroupIdIndex, rowIndex, object.realmGet$customerGroupId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.voucherCampaignIdIndex, rowIndex, object.realmGet$voucherCampaignId(), false);
        return rowIndex;
    }

    /**
     * List form of insertOrUpdate. Distinct objects sharing a localId end up as one row holding
     * the values of whichever was written last, e.g. two objects with localId 7 leave the second
     * one's values.
     */
    public static void insertOrUpdateList(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.schema.getTable(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
        long tableNativePtr = table.nativeTableRefPtr;
        RealmSchema realmContext = realm.schema;
        realmContext.checkIndices();
        net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo columnInfo = (net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo) realmContext.columnIndices.getColumnInfo(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
        long pkColumnIndex = columnInfo.localIdIndex;
        net.teltaza.kiotviet.io.model.VoucherCustomerGroup object;
        while (objects.hasNext()) {
            object = (net.teltaza.kiotviet.io.model.VoucherCustomerGroup) objects.next();
            if(!cache.containsKey(object)) {
                // As in insertList, a managed object from a realm at the same path is recorded
                // with its key and not rewritten.
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                    RealmObjectProxy objProxy = (RealmObjectProxy) object;
                    if (objProxy.realmGet$proxyState().realm != null && objProxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                        cache.put(object, objProxy.realmGet$proxyState().row.getObjectKey());
                        continue;
                    }
                }
                Long pkValue = object.realmGet$localId();
                long rowIndex = -1L;
                if (pkValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$localId());
                }
                if (rowIndex == -1L) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$localId());
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.idIndex, rowIndex, object.realmGet$id(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.customerGroupIdIndex, rowIndex, object.realmGet$customerGroupId(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.voucherCampaignIdIndex, rowIndex, object.realmGet$voucherCampaignId(), false);
            }
        }
    }

    /**
     * Builds an unmanaged VoucherCustomerGroup holding the row's four values. It returns null when
     * realmObject is null or currentDepth exceeds maxDepth, e.g. currentDepth 1 with maxDepth 0.
     */
    public static net.teltaza.kiotviet.io.model.VoucherCustomerGroup createDetachedCopy(net.teltaza.kiotviet.io.model.VoucherCustomerGroup realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // cache keeps, for each managed object, its copy and the smallest depth at which it was
        // reached. Reached again at a depth no smaller than that, the copy is returned as is.
        // Reached at a shallower depth, e.g. cached at 2 and now at 1, the same copy is refilled
        // and minDepth is lowered to 1.
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        net.teltaza.kiotviet.io.model.VoucherCustomerGroup unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new net.teltaza.kiotviet.io.model.VoucherCustomerGroup();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            if (currentDepth >= cachedObject.minDepth) {
                return (net.teltaza.kiotviet.io.model.VoucherCustomerGroup) cachedObject.object;
            } else {
                unmanagedObject = (net.teltaza.kiotviet.io.model.VoucherCustomerGroup) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        }
        // The cast requires realmObject to be a proxy, so an unmanaged argument that gets past the
        // depth and cache checks throws ClassCastException here.
        Realm realm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().realm;
        // unmanagedObject was created with new VoucherCustomerGroup(), not as this proxy, so these
        // setter calls go to the model class's own methods rather than to a row.
        unmanagedObject.realmSet$localId(realmObject.realmGet$localId());
        unmanagedObject.realmSet$id(realmObject.realmGet$id());
        unmanagedObject.realmSet$customerGroupId(realmObject.realmGet$customerGroupId());
        unmanagedObject.realmSet$voucherCampaignId(realmObject.realmGet$voucherCampaignId());

        return unmanagedObject;
    }


}
