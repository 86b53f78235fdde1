/*
 * Maps VoucherUser objects onto rows of the Realm table named "VoucherUser", which has four
 * integer columns: localId, id, userId and voucherCampaignId, with localId as the primary key.
 * VoucherUserColumnInfo resolves the column keys from the live schema, and
 * createExpectedObjectSchemaInfo builds the schema that table is expected to have. A proxy
 * instance reads and writes its row through proxyState and columnInfo. Both are filled by
 * realm$injectObjectContext from the thread-local BaseRealm.objectContext, so a caller sets that
 * context before constructing a proxy and clears it afterwards. The static insert, insertOrUpdate
 * and copyOrUpdate put objects into a Realm, createDetachedCopy reads a managed one back into a
 * plain VoucherUser, and equals and hashCode identify a proxy by Realm path and row rather than by
 * field values.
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.teltaza.kiotviet.io.model.VoucherUser;

import io.realm.internal.ColumnInfo;
import io.realm.ImportFlag;
import io.realm.RealmObject;
import unnamed.RealmErrors;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.ProxyState;
import unnamed.StringBuilderFactory;
import unnamed.ToStringUtils;

/**
 * A proxy keeps no field values of its own: every getter checks the Realm and then reads its
 * column from the bound row, so reads reflect the row as it is now.
 */
public class net_teltaza_kiotviet_io_model_VoucherUserRealmProxy extends VoucherUser
        implements RealmObjectProxy {

    /**
     * Holds the column key of each VoucherUser property, resolved by name from the "VoucherUser"
     * schema. The four fields must match createExpectedObjectSchemaInfo and must all be copied in
     * copy.
     */
    public static final class VoucherUserColumnInfo extends ColumnInfo {
        /**
         * Column key of the primary-key column, used by realmGet$localId, by the duplicate lookups
         * in insert and insertOrUpdate, and by findFirstLong in copyOrUpdate.
         */
        public long localIdIndex;
        public long idIndex;
        public long userIdIndex;
        public long voucherCampaignIdIndex;

        public VoucherUserColumnInfo(OsSchemaInfo schemaInfo) {
            // The count 4 matches the four addColumnDetails calls that follow.
            super(4, true);
            // The schema is looked up under the name "VoucherUser", the same name
            // createExpectedObjectSchemaInfo declares, so the two must change together.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("VoucherUser");
            // Each call maps a Java field name to a column name, which are identical here, and
            // keeps the returned column key for the accessors.
            this.localIdIndex = this.addColumnDetails("localId", "localId", objectSchemaInfo);
            this.idIndex = this.addColumnDetails("id", "id", objectSchemaInfo);
            this.userIdIndex = this.addColumnDetails("userId", "userId", objectSchemaInfo);
            this.voucherCampaignIdIndex = this.addColumnDetails("voucherCampaignId", "voucherCampaignId", objectSchemaInfo);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // The casts assume both arguments are VoucherUserColumnInfo; any other ColumnInfo
            // subclass raises ClassCastException.
            final VoucherUserColumnInfo src = (VoucherUserColumnInfo) rawSrc;
            final VoucherUserColumnInfo dst = (VoucherUserColumnInfo) rawDst;
            dst.localIdIndex = src.localIdIndex;
            dst.idIndex = src.idIndex;
            dst.userIdIndex = src.userIdIndex;
            dst.voucherCampaignIdIndex = src.voucherCampaignIdIndex;
        }
    }

    /**
     * Built once when the class loads and shared by every proxy, so it can be read without an
     * instance.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column keys for the Realm this proxy belongs to, taken from the object context rather than
     * from expectedObjectSchemaInfo.
     */
    public VoucherUserColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs, which is why that method treats a null value as
     * "not yet injected".
     */
    public ProxyState<VoucherUser> proxyState;

    public net_teltaza_kiotviet_io_model_VoucherUserRealmProxy() {
        // This line dereferences proxyState, so realm$injectObjectContext must already have run
        // with a filled BaseRealm.objectContext. copyOrUpdate fills that context just before each
        // new proxy for this reason.
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // A second call returns early, so the context is read once per proxy and later changes to
        // the thread-local context do not rebind it.
        if (proxyState != null) {
            return;
        }
        // The context is per thread. copyOrUpdate sets realm, row, columnInfo, acceptDefaultValue
        // and excludeFields on it before calling the constructor, and each of them is copied here.
        final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
        columnInfo = (VoucherUserColumnInfo) context.columnInfo;
        proxyState = new ProxyState<VoucherUser>(this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public long realmGet$localId() {
        // The Realm is checked on every read, and the value comes from the row by the key held in
        // columnInfo.
        proxyState.realm.checkIfValid();
        return proxyState.row.getLong(columnInfo.localIdIndex);
    }

    /**
     * localId is the primary key. A set while proxyState.underConstruction is true is ignored, and any other set
     * throws, so localId cannot change once the row exists.
     */
    @Override
    public void realmSet$localId(long value) {
        // During construction the row already holds localId, because copyOrUpdate adds it to the
        // builder before the row is created, so the value passed here is dropped.
        if (proxyState.underConstruction) {
            // Primary Key
            return;
        }
        throw RealmErrors.createException(proxyState.realm, "Primary key field 'localId' cannot be changed after object was created.");
    }

    @Override
    public long realmGet$id() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getLong(columnInfo.idIndex);
    }

    /**
     * With proxyState.underConstruction clear, the value goes straight into the row. With b set, it is written
     * through the table only when proxyState.acceptDefaultValue is also set, and is dropped otherwise. userId and
     * voucherCampaignId follow the same rule.
     */
    @Override
    public void realmSet$id(long value) {
        // Outside construction the Realm is checked first, and the value goes into the row
        // directly.
        if (!proxyState.underConstruction) {
            proxyState.realm.checkIfValid();
            proxyState.row.setLong(columnInfo.idIndex, value);
        } else if (proxyState.acceptDefaultValue) {
            final Row row = proxyState.row;
            // This branch addresses the row through its table and object key rather than through
            // the Row object itself.
            row.getTable().setLong(columnInfo.idIndex, row.getObjectKey(), value, true);
        }
    }

    @Override
    public long realmGet$userId() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getLong(columnInfo.userIdIndex);
    }

    @Override
    public void realmSet$userId(long value) {
        // Same two-branch rule as realmSet$id, applied to the userIdIndex column.
        if (!proxyState.underConstruction) {
            proxyState.realm.checkIfValid();
            proxyState.row.setLong(columnInfo.userIdIndex, value);
        } else if (proxyState.acceptDefaultValue) {
            final Row row = proxyState.row;
            row.getTable().setLong(columnInfo.userIdIndex, row.getObjectKey(), value, true);
        }
    }

    @Override
    public long realmGet$voucherCampaignId() {
        proxyState.realm.checkIfValid();
        return proxyState.row.getLong(columnInfo.voucherCampaignIdIndex);
    }

    @Override
    public void realmSet$voucherCampaignId(long value) {
        // Same two-branch rule as realmSet$id, applied to the voucherCampaignIdIndex column.
        if (!proxyState.underConstruction) {
            proxyState.realm.checkIfValid();
            proxyState.row.setLong(columnInfo.voucherCampaignIdIndex, value);
        } else if (proxyState.acceptDefaultValue) {
            final Row row = proxyState.row;
            row.getTable().setLong(columnInfo.voucherCampaignIdIndex, row.getObjectKey(), value, true);
        }
    }

    /**
     * All four columns are INTEGER and pass true to Property.convertFromRealmFieldType. Only localId passes true as the
     * fourth argument, matching its use as the primary key.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The array size must equal the number of persisted properties filled in below; there are
        // no computed properties.
        long[] persistedProperties = new long[4];
        long[] computedProperties = new long[0];
        RealmFieldType type = RealmFieldType.INTEGER;
        persistedProperties[0] = Property.nativeCreatePersistedProperty("localId", "", Property.convertFromRealmFieldType(type, true), true, false);
        persistedProperties[1] = Property.nativeCreatePersistedProperty("id", "", Property.convertFromRealmFieldType(type, true), false, false);
        persistedProperties[2] = Property.nativeCreatePersistedProperty("userId", "", Property.convertFromRealmFieldType(type, true), false, false);
        persistedProperties[3] = Property.nativeCreatePersistedProperty("voucherCampaignId", "", Property.convertFromRealmFieldType(type, true), false, false);
        // The class name given here is the name VoucherUserColumnInfo looks up in the schema.
        OsObjectSchemaInfo info = new OsObjectSchemaInfo("", "VoucherUser", false, null);
        // The property handles returned by nativeCreatePersistedProperty are attached to the
        // native schema object only after that object exists.
        OsObjectSchemaInfo.nativeAddProperties(info.nativePtr, persistedProperties, computedProperties);
        return info;
    }

    /**
     * An unfrozen object that is already managed by a Realm with the same canonicalPath path is not inserted
     * again; its existing row key is returned instead.
     */
    public static long insert(Realm realm, VoucherUser object, Map<RealmModel, Long> cache) {
        // A frozen proxy skips this shortcut and goes on to the primary-key lookup below like any
        // other object.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().realm != null && proxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                return proxy.realmGet$proxyState().row.getObjectKey();
            }
        }
        Table table = realm.schema.getTable(VoucherUser.class);
        long tableNativePtr = table.nativeTableRefPtr;
        realm.schema.checkIndices();
        VoucherUserColumnInfo columnInfo = (VoucherUserColumnInfo) realm.schema.columnIndices.getColumnInfo(VoucherUser.class);
        long pkColumnIndex = columnInfo.localIdIndex;
        Long primaryKeyValue = object.realmGet$localId();
        // rowIndex is -1 when no row has this localId. For example, inserting localId 7 into a
        // table whose rows hold 3 and 5 finds nothing, so a new row keyed 7 is created in the else
        // branch.
        long rowIndex = (primaryKeyValue != null ? Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$localId()) : -1);
        if (rowIndex != -1) {
            // Unlike insertOrUpdate, an existing row with this localId is not reused quietly; the
            // key is handed to Table.throwDuplicatePrimaryKeyException.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        } else {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$localId());
        }
        // The cache maps the source object to its row key before the other columns are written.
        cache.put(object, rowIndex);
        long idColKey = columnInfo.idIndex;
        long userIdColKey = columnInfo.userIdIndex;
        long voucherCampaignIdColKey = columnInfo.voucherCampaignIdIndex;
        // Each non-key column is copied from the object's getter into the row identified by
        // rowIndex.
        Table.nativeSetLong(tableNativePtr, idColKey, rowIndex, object.realmGet$id(), false);
        Table.nativeSetLong(tableNativePtr, userIdColKey, rowIndex, object.realmGet$userId(), false);
        Table.nativeSetLong(tableNativePtr, voucherCampaignIdColKey, rowIndex, object.realmGet$voucherCampaignId(), false);
        // The key returned is that of the row created above.
        return rowIndex;
    }

    /**
     * Same steps as insert, except that an existing row with this localId is overwritten rather
     * than passed to Table.throwDuplicatePrimaryKeyException.
     */
    public static long insertOrUpdate(Realm realm, VoucherUser object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().realm != null && proxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                return proxy.realmGet$proxyState().row.getObjectKey();
            }
        }
        Table table = realm.schema.getTable(VoucherUser.class);
        long tableNativePtr = table.nativeTableRefPtr;
        realm.schema.checkIndices();
        VoucherUserColumnInfo columnInfo = (VoucherUserColumnInfo) realm.schema.columnIndices.getColumnInfo(VoucherUser.class);
        long pkColumnIndex = columnInfo.localIdIndex;
        long rowIndex;
        if (Long.valueOf(object.realmGet$localId()) != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$localId());
        } else {
            rowIndex = -1L;
        }
        // A row is created only when localId is missing. If localId 7 already exists, rowIndex
        // keeps that row's key, and the three writes below overwrite its id, userId and
        // voucherCampaignId.
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$localId());
        }
        // As in insert, the object is cached against its row key before the columns are written.
        cache.put(object, rowIndex);
        long idColKey = columnInfo.idIndex;
        long userIdColKey = columnInfo.userIdIndex;
        long voucherCampaignIdColKey = columnInfo.voucherCampaignIdIndex;
        Table.nativeSetLong(tableNativePtr, idColKey, rowIndex, object.realmGet$id(), false);
        Table.nativeSetLong(tableNativePtr, userIdColKey, rowIndex, object.realmGet$userId(), false);
        Table.nativeSetLong(tableNativePtr, voucherCampaignIdColKey, rowIndex, object.realmGet$voucherCampaignId(), false);
        return rowIndex;
    }

    /**
     * Returns object unchanged if it already belongs to a Realm at the same path. Throws
     * IllegalArgumentException if its Realm's threadId differs from this one's. The cache maps each
     * source object to a single result.
     */
    public static VoucherUser copyOrUpdate(Realm realm, VoucherUserColumnInfo columnInfo, VoucherUser object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().realm != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().realm;
                // The thread check comes before the path check, so an object from another thread
                // is rejected even when it lives in this same Realm file.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                    return object;
                }
            }
        }
        ThreadLocal objectContextHolder = BaseRealm.objectContext;
        BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) objectContextHolder.get();
        // A source object already copied in this call chain gets back its earlier proxy, so it is
        // not copied a second time.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (VoucherUser) cachedRealmObject;
        }
        VoucherUser realmObject = null;
        // With update set, a row found by localId gets a proxy bound to it, and its columns are
        // then rewritten through builder.updateExistingTopLevelObject(). If no row matches, the call falls through to a plain
        // copy.
        if (update) {
            Table table = realm.schema.getTable(VoucherUser.class);
            // findFirstLong yields -1 when no row holds this localId.
            long objKey = table.findFirstLong(columnInfo.localIdIndex, object.realmGet$localId());
            if (objKey == -1L) {
                // No existing row with this primary key: fall back to a plain copy
                update = false;
            } else {
                try {
                    UncheckedRow row = table.getUncheckedRow(objKey);
                    List<String> excludeFields = Collections.emptyList();
                    // These fields must be set before the constructor runs, because
                    // realm$injectObjectContext reads them during construction. With
                    // acceptDefaultValue false, setter calls made while the proxy is under
                    // construction leave the row unchanged.
                    objectContext.realm = realm;
                    objectContext.row = row;
                    objectContext.columnInfo = columnInfo;
                    objectContext.acceptDefaultValue = false;
                    objectContext.excludeFields = excludeFields;
                    realmObject = new net_teltaza_kiotviet_io_model_VoucherUserRealmProxy();
                    ((Map) cache).put(object, realmObject);
                } finally {
                    // clear runs in finally, so a failure while building the proxy does not leave
                    // this row in the thread-local context for the next proxy created on this
                    // thread.
                    objectContext.clear();
                }
            }
        }
        if (update) {
            Table table = realm.schema.getTable(VoucherUser.class);
            // realmObject here is the proxy bound to the matched row. The builder carries all four
            // values, localId included, before updateExistingTopLevelObject is called.
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);
            builder.addInteger(columnInfo.localIdIndex, object.realmGet$localId());
            builder.addInteger(columnInfo.idIndex, object.realmGet$id());
            builder.addInteger(columnInfo.userIdIndex, object.realmGet$userId());
            builder.addInteger(columnInfo.voucherCampaignIdIndex, object.realmGet$voucherCampaignId());
            builder.updateExistingTopLevelObject();
        } else {
            RealmObjectProxy cachedCopy = cache.get(object);
            if (cachedCopy != null) {
                realmObject = (VoucherUser) cachedCopy;
            } else {
                Table table = realm.schema.getTable(VoucherUser.class);
                OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                builder.addInteger(columnInfo.localIdIndex, object.realmGet$localId());
                builder.addInteger(columnInfo.idIndex, object.realmGet$id());
                builder.addInteger(columnInfo.userIdIndex, object.realmGet$userId());
                builder.addInteger(columnInfo.voucherCampaignIdIndex, object.realmGet$voucherCampaignId());
                // The row is created before the proxy. The context fields must be set between
                // the two, because realm$injectObjectContext() reads them back.
                UncheckedRow row = builder.createNewObject();
                BaseRealm.RealmObjectContext copyContext = (BaseRealm.RealmObjectContext) objectContextHolder.get();
                realm.schema.checkIndices();
                // The new proxy's column info is taken from realm.schema rather than from the
                // columnInfo argument.
                ColumnInfo copyColumnInfo = realm.schema.columnIndices.getColumnInfo(VoucherUser.class);
                List<String> excludeFields = Collections.emptyList();
                copyContext.realm = realm;
                copyContext.row = row;
                copyContext.columnInfo = copyColumnInfo;
                copyContext.acceptDefaultValue = false;
                copyContext.excludeFields = excludeFields;
                realmObject = new net_teltaza_kiotviet_io_model_VoucherUserRealmProxy();
                copyContext.clear();
                ((Map) cache).put(object, realmObject);
            }
        }
        // The result is the proxy for the matched or newly created row. Objects that took the
        // early returns above were returned unchanged or taken from the cache.
        return realmObject;
    }

    public static VoucherUser createDetachedCopy(VoucherUser realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Returns null for a null object or once currentDepth has gone past maxDepth.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        VoucherUser unmanagedObject;
        // The cache holds one unmanaged copy per managed object, tagged with the shallowest depth
        // at which it was filled.
        if (cachedObject == null) {
            unmanagedObject = new VoucherUser();
            cache.put(realmObject, new RealmObjectProxy.CacheData<>(currentDepth, unmanagedObject));
        } else {
            // A copy cached at the same or a shallower depth is reused as is. For example, a copy
            // cached at minDepth 1 is returned unchanged for a request at depth 3, while a request
            // at depth 0 refills that same copy and lowers minDepth to 0.
            if (currentDepth >= cachedObject.minDepth) {
                return (VoucherUser) cachedObject.object;
            }
            unmanagedObject = (VoucherUser) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().realm;
        // Each value is read through the managed proxy's getter and passed to the setter of the
        // VoucherUser created above.
        unmanagedObject.realmSet$localId(realmObject.realmGet$localId());
        unmanagedObject.realmSet$id(realmObject.realmGet$id());
        unmanagedObject.realmSet$userId(realmObject.realmGet$userId());
        unmanagedObject.realmSet$voucherCampaignId(realmObject.realmGet$voucherCampaignId());
        return unmanagedObject;
    }

    @Override
    public String toString() {
        // An invalid object yields a fixed string without touching the row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Each field is wrapped in braces and followed by a comma, except the last.
        // ToStringUtils.finish receives the closing brace and bracket for it.
        StringBuilder stringBuilder = StringBuilderFactory.create("VoucherUser = proxy[", "{localId:");
        stringBuilder.append(realmGet$localId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{userId:");
        stringBuilder.append(realmGet$userId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{voucherCampaignId:");
        stringBuilder.append(realmGet$voucherCampaignId());
        return ToStringUtils.finish(stringBuilder, "}", "]");
    }

    @Override
    public int hashCode() {
        // Only the Realm path, table name and row key feed the hash. equals compares all three, so
        // equal proxies hash alike, and field values play no part.
        String realmName = proxyState.realm.configuration.canonicalPath;
        String tableName = proxyState.row.getTable().getName();
        long rowIndex = proxyState.row.getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into an int. For example, key 4294967297 (2^32 + 1) shifted right
        // by 32 gives 1, and XOR with the key gives 4294967296, whose low 32 bits, and so the cast
        // result, are 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when they share class, realm path, frozen state, version ID, table
     * name and row key. Field values are never compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact proxy class is required, so a plain VoucherUser never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        net_teltaza_kiotviet_io_model_VoucherUserRealmProxy aVoucherUser = (net_teltaza_kiotviet_io_model_VoucherUserRealmProxy)o;

        BaseRealm realm = proxyState.realm;
        BaseRealm otherRealm = aVoucherUser.proxyState.realm;
        String path = realm.configuration.canonicalPath;
        String otherPath = otherRealm.configuration.canonicalPath;
        // Two null paths count as equal; a null path and a non-null one do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        // Proxies read at different versions of the same Realm are unequal even when they point at
        // the same row.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }


        String tableName = proxyState.row.getTable().getName();
        String otherTableName = aVoucherUser.proxyState.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;
        // With path, frozen state, version and table all matching, the row key alone decides
        // equality.
        if (proxyState.row.getObjectKey() != aVoucherUser.proxyState.row.getObjectKey()) return false;

        return true;
    }

}
