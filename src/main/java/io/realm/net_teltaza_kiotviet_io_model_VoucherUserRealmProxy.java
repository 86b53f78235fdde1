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

import unnamed.ColumnInfo;
import unnamed.ImportFlag;
import unnamed.ManagedRealmObject;
import unnamed.RealmErrors;
import unnamed.RealmModel;
import unnamed.RealmObjectProxy;
import unnamed.RealmRow;
import unnamed.ProxyState;
import unnamed.StringBuilderFactory;
import unnamed.ToStringUtils;

public class net_teltaza_kiotviet_io_model_VoucherUserRealmProxy extends VoucherUser
        implements RealmObjectProxy {

    /**
     * Holds the column key of each VoucherUser property, resolved by name from the "VoucherUser"
     * schema. The four fields must match createExpectedObjectSchemaInfo and must all be copied in
     * b.
     */
    public static final class VoucherUserColumnInfo extends ColumnInfo {
        public long localIdIndex;
        public long idIndex;
        public long userIdIndex;
        public long voucherCampaignIdIndex;

        public VoucherUserColumnInfo(OsSchemaInfo schemaInfo) {
            // 4 is the number of columns resolved below, so adding a property means raising it.
            super(4, true);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("VoucherUser");
            this.localIdIndex = this.a("localId", "localId", objectSchemaInfo);
            this.idIndex = this.a("id", "id", objectSchemaInfo);
            this.userIdIndex = this.a("userId", "userId", objectSchemaInfo);
            this.voucherCampaignIdIndex = this.a("voucherCampaignId", "voucherCampaignId", objectSchemaInfo);
        }

        /**
         * Copies every column key from src to dst. Both must be VoucherUserColumnInfo, or the
         * casts throw ClassCastException. Any new column field has to be copied here as well.
         */
        @Override
        public final void b(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final VoucherUserColumnInfo src = (VoucherUserColumnInfo) rawSrc;
            final VoucherUserColumnInfo dst = (VoucherUserColumnInfo) rawDst;
            dst.localIdIndex = src.localIdIndex;
            dst.idIndex = src.idIndex;
            dst.userIdIndex = src.userIdIndex;
            dst.voucherCampaignIdIndex = src.voucherCampaignIdIndex;
        }
    }

    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    public VoucherUserColumnInfo columnInfo;
    public ProxyState<VoucherUser> proxyState;

    public net_teltaza_kiotviet_io_model_VoucherUserRealmProxy() {
        proxyState.c();
    }

    /**
     * Only the first call has any effect. It reads realm, row, column info and two flags from the
     * thread-local context, so copyOrUpdate must fill that context before it constructs a proxy.
     */
    @Override
    public void b() {
        if (proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.u.get();
        columnInfo = (VoucherUserColumnInfo) context.c;
        proxyState = new ProxyState<VoucherUser>(this);
        proxyState.e = context.a;
        proxyState.c = context.b;
        proxyState.f = context.d;
        proxyState.g = context.e;
    }

    @Override
    public ProxyState<?> c() {
        return proxyState;
    }

    @Override
    public long realmGet$localId() {
        proxyState.e.e();
        return proxyState.c.r(columnInfo.localIdIndex);
    }

    /**
     * localId is the primary key. A set while proxyState.b is true is ignored, and any other set
     * throws, so localId cannot change once the row exists.
     */
    @Override
    public void realmSet$localId(long value) {
        if (proxyState.b) {
            // Primary Key
            return;
        }
        throw RealmErrors.a(proxyState.e, "Primary key field 'localId' cannot be changed after object was created.");
    }

    @Override
    public long realmGet$id() {
        proxyState.e.e();
        return proxyState.c.r(columnInfo.idIndex);
    }

    /**
     * With proxyState.b clear, the value goes straight into the row. With b set, it is written
     * through the table only when proxyState.f is also set, and is dropped otherwise. userId and
     * voucherCampaignId follow the same rule.
     */
    @Override
    public void realmSet$id(long value) {
        if (!proxyState.b) {
            proxyState.e.e();
            proxyState.c.u(columnInfo.idIndex, value);
        } else if (proxyState.f) {
            final RealmRow row = proxyState.c;
            row.k().J(columnInfo.idIndex, row.V(), value, true);
        }
    }

    @Override
    public long realmGet$userId() {
        proxyState.e.e();
        return proxyState.c.r(columnInfo.userIdIndex);
    }

    @Override
    public void realmSet$userId(long value) {
        if (!proxyState.b) {
            proxyState.e.e();
            proxyState.c.u(columnInfo.userIdIndex, value);
        } else if (proxyState.f) {
            final RealmRow row = proxyState.c;
            row.k().J(columnInfo.userIdIndex, row.V(), value, true);
        }
    }

    @Override
    public long realmGet$voucherCampaignId() {
        proxyState.e.e();
        return proxyState.c.r(columnInfo.voucherCampaignIdIndex);
    }

    @Override
    public void realmSet$voucherCampaignId(long value) {
        if (!proxyState.b) {
            proxyState.e.e();
            proxyState.c.u(columnInfo.voucherCampaignIdIndex, value);
        } else if (proxyState.f) {
            final RealmRow row = proxyState.c;
            row.k().J(columnInfo.voucherCampaignIdIndex, row.V(), value, true);
        }
    }

    /**
     * All four columns are INTEGER and pass true to Property.a. Only localId passes true as the
     * fourth argument, matching its use as the primary key.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        long[] persistedProperties = new long[4];
        long[] computedProperties = new long[0];
        RealmFieldType type = RealmFieldType.INTEGER;
        persistedProperties[0] = Property.nativeCreatePersistedProperty("localId", "", Property.a(type, true), true, false);
        persistedProperties[1] = Property.nativeCreatePersistedProperty("id", "", Property.a(type, true), false, false);
        persistedProperties[2] = Property.nativeCreatePersistedProperty("userId", "", Property.a(type, true), false, false);
        persistedProperties[3] = Property.nativeCreatePersistedProperty("voucherCampaignId", "", Property.a(type, true), false, false);
        OsObjectSchemaInfo info = new OsObjectSchemaInfo("", "VoucherUser", false, null);
        OsObjectSchemaInfo.a(info.a, persistedProperties, computedProperties);
        return info;
    }

    /**
     * An unfrozen object that is already managed by a Realm with the same c_3 path is not inserted
     * again; its existing row key is returned instead.
     */
    public static long insert(Realm realm, VoucherUser object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && !ManagedRealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.c().e != null && proxy.c().e.n.c_3.equals(realm.n.c_3)) {
                return proxy.c().c.V();
            }
        }
        Table table = realm.v.i(VoucherUser.class);
        long tableNativePtr = table.a_4;
        realm.v.a();
        VoucherUserColumnInfo columnInfo = (VoucherUserColumnInfo) realm.v.g.a(VoucherUser.class);
        long pkColumnIndex = columnInfo.localIdIndex;
        Long primaryKeyValue = object.realmGet$localId();
        // Looks up a row by localId, where -1 means none. If no row is found, a new row keyed by
        // localId is created.
        long rowIndex = (primaryKeyValue != null ? Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$localId()) : -1);
        if (rowIndex != -1) {
            // Unlike insertOrUpdate, an existing row with this localId is not reused quietly; the
            // key is handed to Table.M.
            Table.M(primaryKeyValue);
        } else {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$localId());
        }
        // The row key is cached against the source object before the other columns are written.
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
     * Same steps as insert, except that an existing row with this localId is overwritten rather
     * than passed to Table.M.
     */
    public static long insertOrUpdate(Realm realm, VoucherUser object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && !ManagedRealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.c().e != null && proxy.c().e.n.c_3.equals(realm.n.c_3)) {
                return proxy.c().c.V();
            }
        }
        Table table = realm.v.i(VoucherUser.class);
        long tableNativePtr = table.a_4;
        realm.v.a();
        VoucherUserColumnInfo columnInfo = (VoucherUserColumnInfo) realm.v.g.a(VoucherUser.class);
        long pkColumnIndex = columnInfo.localIdIndex;
        long rowIndex;
        if (Long.valueOf(object.realmGet$localId()) != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$localId());
        } else {
            rowIndex = -1L;
        }
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$localId());
        }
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
     * IllegalArgumentException if its Realm's m differs from this one's. The cache maps each
     * source object to a single result.
     */
    public static VoucherUser copyOrUpdate(Realm realm, VoucherUserColumnInfo columnInfo, VoucherUser object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && !ManagedRealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.c().e != null) {
                BaseRealm otherRealm = proxy.c().e;
                if (otherRealm.m != realm.m) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.n.c_3.equals(realm.n.c_3)) {
                    return object;
                }
            }
        }
        ThreadLocal objectContextHolder = BaseRealm.u;
        BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) objectContextHolder.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (VoucherUser) cachedRealmObject;
        }
        VoucherUser realmObject = null;
        // With update set, a row found by localId gets a proxy bound to it, and its columns are
        // then rewritten through builder.w(). If no row matches, the call falls through to a plain
        // copy.
        if (update) {
            Table table = realm.v.i(VoucherUser.class);
            long objKey = table.h(columnInfo.localIdIndex, object.realmGet$localId());
            if (objKey == -1L) {
                // No existing row with this primary key: fall back to a plain copy
                update = false;
            } else {
                try {
                    UncheckedRow row = table.u(objKey);
                    List<String> excludeFields = Collections.emptyList();
                    objectContext.a = realm;
                    objectContext.b = row;
                    objectContext.c = columnInfo;
                    objectContext.d = false;
                    objectContext.e = excludeFields;
                    realmObject = new net_teltaza_kiotviet_io_model_VoucherUserRealmProxy();
                    ((Map) cache).put(object, realmObject);
                } finally {
                    // Sits in finally so it runs even when the proxy constructor throws.
                    objectContext.a();
                }
            }
        }
        if (update) {
            Table table = realm.v.i(VoucherUser.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);
            builder.m(columnInfo.localIdIndex, object.realmGet$localId());
            builder.m(columnInfo.idIndex, object.realmGet$id());
            builder.m(columnInfo.userIdIndex, object.realmGet$userId());
            builder.m(columnInfo.voucherCampaignIdIndex, object.realmGet$voucherCampaignId());
            builder.w();
        } else {
            RealmObjectProxy cachedCopy = cache.get(object);
            if (cachedCopy != null) {
                realmObject = (VoucherUser) cachedCopy;
            } else {
                Table table = realm.v.i(VoucherUser.class);
                OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                builder.m(columnInfo.localIdIndex, object.realmGet$localId());
                builder.m(columnInfo.idIndex, object.realmGet$id());
                builder.m(columnInfo.userIdIndex, object.realmGet$userId());
                builder.m(columnInfo.voucherCampaignIdIndex, object.realmGet$voucherCampaignId());
                // The row is created before the proxy. Context fields a to e must be set between
                // the two, because b() reads them back.
                UncheckedRow row = builder.v();
                BaseRealm.RealmObjectContext copyContext = (BaseRealm.RealmObjectContext) objectContextHolder.get();
                realm.v.a();
                ColumnInfo copyColumnInfo = realm.v.g.a(VoucherUser.class);
                List<String> excludeFields = Collections.emptyList();
                copyContext.a = realm;
                copyContext.b = row;
                copyContext.c = copyColumnInfo;
                copyContext.d = false;
                copyContext.e = excludeFields;
                realmObject = new net_teltaza_kiotviet_io_model_VoucherUserRealmProxy();
                copyContext.a();
                ((Map) cache).put(object, realmObject);
            }
        }
        return realmObject;
    }

    /**
     * Returns null past maxDepth or for null input. A cached copy made at the same or a shallower
     * depth is returned as is. One reached now at a shallower depth is refilled and its depth
     * lowered, for example from cached depth 2 to current depth 1.
     */
    public static VoucherUser createDetachedCopy(VoucherUser realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        VoucherUser unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new VoucherUser();
            cache.put(realmObject, new RealmObjectProxy.CacheData<>(currentDepth, unmanagedObject));
        } else {
            if (currentDepth >= cachedObject.a) {
                return (VoucherUser) cachedObject.b;
            }
            unmanagedObject = (VoucherUser) cachedObject.b;
            cachedObject.a = currentDepth;
        }
        Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).c().e;
        unmanagedObject.realmSet$localId(realmObject.realmGet$localId());
        unmanagedObject.realmSet$id(realmObject.realmGet$id());
        unmanagedObject.realmSet$userId(realmObject.realmGet$userId());
        unmanagedObject.realmSet$voucherCampaignId(realmObject.realmGet$voucherCampaignId());
        return unmanagedObject;
    }

    @Override
    public String toString() {
        // An invalid object prints "Invalid object" without reading any column.
        if (!ManagedRealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = StringBuilderFactory.b("VoucherUser = proxy[", "{localId:");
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
        return ToStringUtils.a(stringBuilder, "}", "]");
    }

    /**
     * The hash comes from the realm path, table name and row key, not from field values, so it
     * stays consistent with equals. Example: with a null path, a null table name and row key 5,
     * ((17*31)+0)*31 + 5 = 16342.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.e.n.c_3;
        String tableName = proxyState.c.k().s();
        long rowIndex = proxyState.c.V();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row key into an int. A key below 2^32 hashes to itself.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when they share class, realm path, v() result, version ID, table
     * name and row key. Field values are never compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        net_teltaza_kiotviet_io_model_VoucherUserRealmProxy aVoucherUser = (net_teltaza_kiotviet_io_model_VoucherUserRealmProxy)o;

        BaseRealm realm = proxyState.e;
        BaseRealm otherRealm = aVoucherUser.proxyState.e;
        String path = realm.n.c_3;
        String otherPath = otherRealm.n.c_3;
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (realm.v() != otherRealm.v()) return false;
        if (!realm.p.getVersionID().equals(otherRealm.p.getVersionID())) {
            return false;
        }


        String tableName = proxyState.c.k().s();
        String otherTableName = aVoucherUser.proxyState.c.k().s();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;
        if (proxyState.c.V() != aVoucherUser.proxyState.c.V()) return false;

        return true;
    }

}
