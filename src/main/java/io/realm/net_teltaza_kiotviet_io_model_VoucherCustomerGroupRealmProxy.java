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

import unnamed.ColumnInfo;
import unnamed.ImportFlag;
import unnamed.ManagedRealmObject;
import unnamed.ProxyState;
import unnamed.RealmContext;
import unnamed.RealmErrors;
import unnamed.RealmModel;
import unnamed.RealmObjectProxy;
import unnamed.RealmRow;
import unnamed.StringBuilderFactory;
import unnamed.ToStringUtils;

// Realm proxy that backs managed VoucherCustomerGroup objects.
public class net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy extends net.teltaza.kiotviet.io.model.VoucherCustomerGroup
    implements RealmObjectProxy {

    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;
    /**
     * columnInfo is taken from the thread-local context in b(). It maps each field to its column
     * index in the table.
     */
    public VoucherCustomerGroupColumnInfo columnInfo;

    // Builds the expected schema of the "VoucherCustomerGroup" table.
    static {
        long[] persistedProperties = new long[4];
        long[] computedProperties = new long[0];
        RealmFieldType integerType = RealmFieldType.INTEGER;
        // The fourth argument marks localId as the primary key; the other three columns are plain.
        // The array size of 4 must match the number of properties declared here and the count
        // passed in VoucherCustomerGroupColumnInfo.
        persistedProperties[0] = Property.nativeCreatePersistedProperty("localId", "", Property.a(integerType, true), true, false);
        persistedProperties[1] = Property.nativeCreatePersistedProperty("id", "", Property.a(integerType, true), false, false);
        persistedProperties[2] = Property.nativeCreatePersistedProperty("customerGroupId", "", Property.a(integerType, true), false, false);
        persistedProperties[3] = Property.nativeCreatePersistedProperty("voucherCampaignId", "", Property.a(integerType, true), false, false);
        // The table name "VoucherCustomerGroup" must match the name looked up in
        // VoucherCustomerGroupColumnInfo and the class used in realm.v.i(...).
        OsObjectSchemaInfo schemaInfo = new OsObjectSchemaInfo("", "VoucherCustomerGroup", false, null);
        OsObjectSchemaInfo.a(schemaInfo.a, persistedProperties, computedProperties);
        expectedObjectSchemaInfo = schemaInfo;
    }

    @Override
    public void b() {
        // b() runs its setup only once; a proxy whose state already exists keeps it.
        if (proxyState != null) {
            return;
        }
        // The thread-local context is filled by copyOrUpdate just before each proxy is
        // constructed. Its a, b, c, d and e fields become the proxy's realm, row, column info,
        // proxyState.f and proxyState.g.
        final BaseRealm.RealmObjectContext realmThreadContext = BaseRealm.u.get();
        columnInfo = (net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo) realmThreadContext.c;
        proxyState = new ProxyState<net.teltaza.kiotviet.io.model.VoucherCustomerGroup>(this);
        proxyState.e = realmThreadContext.a;
        proxyState.c = realmThreadContext.b;
        proxyState.f = realmThreadContext.d;
        proxyState.g = realmThreadContext.e;
    }

    public static final class VoucherCustomerGroupColumnInfo extends ColumnInfo {
        public long localIdIndex;
        public long idIndex;
        public long customerGroupIdIndex;
        public long voucherCampaignIdIndex;

        public VoucherCustomerGroupColumnInfo(OsSchemaInfo schemaInfo) {
            // The 4 here is the number of columns resolved below.
            super(4, true);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("VoucherCustomerGroup");
            this.localIdIndex = a("localId", "localId", objectSchemaInfo);
            this.idIndex = a("id", "id", objectSchemaInfo);
            this.customerGroupIdIndex = a("customerGroupId", "customerGroupId", objectSchemaInfo);
            this.voucherCampaignIdIndex = a("voucherCampaignId", "voucherCampaignId", objectSchemaInfo);
        }

        @Override
        public final void b(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo src = (net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo) rawSrc;
            final net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo dst = (net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo) rawDst;
            dst.localIdIndex = src.localIdIndex;
            dst.idIndex = src.idIndex;
            dst.customerGroupIdIndex = src.customerGroupIdIndex;
            dst.voucherCampaignIdIndex = src.voucherCampaignIdIndex;
        }
    }

    /**
     * proxyState stays null until b() runs.
     */
    public ProxyState<net.teltaza.kiotviet.io.model.VoucherCustomerGroup> proxyState;

    public net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy() {
        proxyState.c();
    }

    /**
     * c() exposes proxyState. copyOrUpdate and the insert methods read the owning realm from its e
     * field and the row from its c field.
     */
    @Override
    public ProxyState<?> c() {
        return proxyState;
    }

    @Override
    public long realmGet$localId() {
        proxyState.e.e();
        return (long) proxyState.c.r(columnInfo.localIdIndex);
    }

    /**
     * localId is the primary key. Rows are found by it in copyOrUpdate and in the insert methods,
     * so it can only be set during construction and throws afterwards.
     */
    @Override
    public void realmSet$localId(long value) {
        if (proxyState.b) {
            // The primary key is ignored while the object is under construction.
            return;
        }
        throw RealmErrors.a(proxyState.e, "Primary key field 'localId' cannot be changed after object was created.");
    }

    @Override
    public long realmGet$id() {
        proxyState.e.e();
        return (long) proxyState.c.r(columnInfo.idIndex);
    }

    @Override
    public void realmSet$id(long value) {
        // While the object is under construction, the value is written only when proxyState.f is
        // set. That write goes through the table using the row's index. Once construction is over,
        // it is written to the row directly.
        if (proxyState.b) {
            if (!proxyState.f) {
                return;
            }
            final RealmRow row = proxyState.c;
            row.k().J(columnInfo.idIndex, row.V(), value, true);
            return;
        }
        proxyState.e.e();
        proxyState.c.u(columnInfo.idIndex, value);
    }

    @Override
    public long realmGet$customerGroupId() {
        proxyState.e.e();
        return (long) proxyState.c.r(columnInfo.customerGroupIdIndex);
    }

    @Override
    public void realmSet$customerGroupId(long value) {
        if (proxyState.b) {
            if (!proxyState.f) {
                return;
            }
            final RealmRow row = proxyState.c;
            row.k().J(columnInfo.customerGroupIdIndex, row.V(), value, true);
            return;
        }
        proxyState.e.e();
        proxyState.c.u(columnInfo.customerGroupIdIndex, value);
    }

    @Override
    public long realmGet$voucherCampaignId() {
        proxyState.e.e();
        return (long) proxyState.c.r(columnInfo.voucherCampaignIdIndex);
    }

    @Override
    public void realmSet$voucherCampaignId(long value) {
        if (proxyState.b) {
            if (!proxyState.f) {
                return;
            }
            final RealmRow row = proxyState.c;
            row.k().J(columnInfo.voucherCampaignIdIndex, row.V(), value, true);
            return;
        }
        proxyState.e.e();
        proxyState.c.u(columnInfo.voucherCampaignIdIndex, value);
    }

    @Override
    public String toString() {
        // An invalid object returns a fixed text without reading any field.
        if (!ManagedRealmObject.isValid(this)) {
            return "Invalid object";
        }
        // The fields appear in the order localId, id, customerGroupId, voucherCampaignId. Each is
        // written as "{name:value}", separated by commas.
        StringBuilder stringBuilder = StringBuilderFactory.b("VoucherCustomerGroup = proxy[", "{localId:");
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
        return ToStringUtils.a(stringBuilder, "}", "]");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy aVoucherCustomerGroup = (net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy)o;

        BaseRealm realm = proxyState.e;
        BaseRealm otherRealm = aVoucherCustomerGroup.proxyState.e;
        String path = realm.n.c_3;
        String otherPath = otherRealm.n.c_3;
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (realm.v() != otherRealm.v()) return false;
        // Proxies of the same row read at different versions are not equal.
        if (!realm.p.getVersionID().equals(otherRealm.p.getVersionID())) return false;

        String tableName = proxyState.c.k().s();
        String otherTableName = aVoucherCustomerGroup.proxyState.c.k().s();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.c.V() != aVoucherCustomerGroup.proxyState.c.V()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.e.n.c_3;
        String tableName = proxyState.c.k().s();
        long rowIndex = proxyState.c.V();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    public static net.teltaza.kiotviet.io.model.VoucherCustomerGroup copyOrUpdate(Realm realm, net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo columnInfo, net.teltaza.kiotviet.io.model.VoucherCustomerGroup object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // An unfrozen proxy that already belongs to a realm with the same path is returned
        // unchanged. A proxy from a realm whose m differs is rejected with
        // IllegalArgumentException.
        if (object instanceof RealmObjectProxy && !ManagedRealmObject.isFrozen(object)) {
            final RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.c().e != null) {
                final BaseRealm otherRealm = objectProxy.c().e;
                if (otherRealm.m != realm.m) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.n.c_3.equals(realm.n.c_3)) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext realmThreadContext = BaseRealm.u.get();
        // The cache maps each source object to its managed copy, so an object reached twice in one
        // call is copied only once.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (net.teltaza.kiotviet.io.model.VoucherCustomerGroup) cachedRealmObject;
        }

        net.teltaza.kiotviet.io.model.VoucherCustomerGroup realmObject = null;
        boolean canUpdate = update;
        // When updating, the existing row is looked up by localId. A result of -1 means there is
        // no such row, and the object is created instead.
        if (canUpdate) {
            Table table = realm.v.i(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
            long rowIndex = table.h(columnInfo.localIdIndex, object.realmGet$localId());
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    UncheckedRow row = table.u(rowIndex);
                    List<String> excludeFields = Collections.emptyList();
                    // The constructor reads its realm, row and column info from this thread-local
                    // context through b(), so all five fields must be set before the proxy is
                    // created. The finally block clears the context even when construction throws.
                    realmThreadContext.a = realm;
                    realmThreadContext.b = row;
                    realmThreadContext.c = columnInfo;
                    realmThreadContext.d = false;
                    realmThreadContext.e = excludeFields;
                    realmObject = new io.realm.net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    realmThreadContext.a();
                }
            }
        }

        if (canUpdate) {
            Table table = realm.v.i(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
            // On the update path, all four columns, including the primary key, are written through
            // the builder.
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);
            builder.m(columnInfo.localIdIndex, object.realmGet$localId());
            builder.m(columnInfo.idIndex, object.realmGet$id());
            builder.m(columnInfo.customerGroupIdIndex, object.realmGet$customerGroupId());
            builder.m(columnInfo.voucherCampaignIdIndex, object.realmGet$voucherCampaignId());
            builder.w();
        } else {
            RealmObjectProxy cachedCopy = cache.get(object);
            if (cachedCopy != null) {
                realmObject = (net.teltaza.kiotviet.io.model.VoucherCustomerGroup) cachedCopy;
            } else {
                Table table = realm.v.i(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
                OsObjectBuilder builder = new OsObjectBuilder(table, flags);

                // Add all non-"object reference" fields
                builder.m(columnInfo.localIdIndex, object.realmGet$localId());
                builder.m(columnInfo.idIndex, object.realmGet$id());
                builder.m(columnInfo.customerGroupIdIndex, object.realmGet$customerGroupId());
                builder.m(columnInfo.voucherCampaignIdIndex, object.realmGet$voucherCampaignId());

                // The new row is created from the builder first, so the proxy below can be bound
                // to it.
                UncheckedRow row = builder.v();
                final BaseRealm.RealmObjectContext threadContext = BaseRealm.u.get();
                RealmContext configuration = realm.v;
                configuration.a();
                ColumnInfo columnInfo1 = configuration.g.a(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
                List<String> excludeFields = Collections.emptyList();
                threadContext.a = realm;
                threadContext.b = row;
                threadContext.c = columnInfo1;
                threadContext.d = false;
                threadContext.e = excludeFields;
                realmObject = new io.realm.net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy();
                threadContext.a();

                // The cache entry is added after creation, so later references to the same source
                // object reuse this copy.
                cache.put(object, (RealmObjectProxy) realmObject);
            }
        }
        return realmObject;
    }

    public static long insert(Realm realm, net.teltaza.kiotviet.io.model.VoucherCustomerGroup object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !ManagedRealmObject.isFrozen(object)) {
            RealmObjectProxy objProxy = (RealmObjectProxy) object;
            // A proxy already stored in a realm with this path is not written again; its own row
            // index is returned.
            if (objProxy.c().e != null && objProxy.c().e.n.c_3.equals(realm.n.c_3)) {
                return objProxy.c().c.V();
            }
        }
        Table table = realm.v.i(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
        long tableNativePtr = table.a_4;
        RealmContext realmContext = realm.v;
        realmContext.a();
        net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo columnInfo = (net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo) realmContext.g.a(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
        long pkColumnIndex = columnInfo.localIdIndex;
        Long pkValue = object.realmGet$localId();
        long rowIndex = -1L;
        if (pkValue != null) {
            // Rows are matched by localId. A result of -1 means no row has this key yet, so a new
            // row is created with it.
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$localId());
        }
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$localId());
        } else {
            // insert never overwrites: a localId that already has a row is passed to Table.M
            // instead of being written.
            Table.M(pkValue);
            throw null;
        }
        // The object is cached before its columns are written, so it maps to this row for the rest
        // of the call.
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.idIndex, rowIndex, object.realmGet$id(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.customerGroupIdIndex, rowIndex, object.realmGet$customerGroupId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.voucherCampaignIdIndex, rowIndex, object.realmGet$voucherCampaignId(), false);
        return rowIndex;
    }

    public static void insertList(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.v.i(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
        long tableNativePtr = table.a_4;
        RealmContext realmContext = realm.v;
        realmContext.a();
        net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo columnInfo = (net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo) realmContext.g.a(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
        long pkColumnIndex = columnInfo.localIdIndex;

        net.teltaza.kiotviet.io.model.VoucherCustomerGroup object;
        while (objects.hasNext()) {
            object = (net.teltaza.kiotviet.io.model.VoucherCustomerGroup) objects.next();
            // Objects already in the cache are skipped, so an object repeated in the iterator is
            // written once. An empty iterator writes nothing.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !ManagedRealmObject.isFrozen(object)) {
                    RealmObjectProxy objProxy = (RealmObjectProxy) object;
                    if (objProxy.c().e != null && objProxy.c().e.n.c_3.equals(realm.n.c_3)) {
                        // A managed object from a realm with this path is recorded with its
                        // existing row and is not copied.
                        cache.put(object, objProxy.c().c.V());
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
                    Table.M(pkValue);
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
     * Unlike insert, an existing row with the same localId is reused, and its three other columns
     * are overwritten.
     */
    public static long insertOrUpdate(Realm realm, net.teltaza.kiotviet.io.model.VoucherCustomerGroup object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !ManagedRealmObject.isFrozen(object)) {
            RealmObjectProxy objProxy = (RealmObjectProxy) object;
            if (objProxy.c().e != null && objProxy.c().e.n.c_3.equals(realm.n.c_3)) {
                return objProxy.c().c.V();
            }
        }
        Table table = realm.v.i(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
        long tableNativePtr = table.a_4;
        RealmContext realmContext = realm.v;
        realmContext.a();
        net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo columnInfo = (net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo) realmContext.g.a(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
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

    public static void insertOrUpdateList(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.v.i(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
        long tableNativePtr = table.a_4;
        RealmContext realmContext = realm.v;
        realmContext.a();
        net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo columnInfo = (net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo) realmContext.g.a(net.teltaza.kiotviet.io.model.VoucherCustomerGroup.class);
        long pkColumnIndex = columnInfo.localIdIndex;
        net.teltaza.kiotviet.io.model.VoucherCustomerGroup object;
        while (objects.hasNext()) {
            object = (net.teltaza.kiotviet.io.model.VoucherCustomerGroup) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !ManagedRealmObject.isFrozen(object)) {
                    RealmObjectProxy objProxy = (RealmObjectProxy) object;
                    if (objProxy.c().e != null && objProxy.c().e.n.c_3.equals(realm.n.c_3)) {
                        cache.put(object, objProxy.c().c.V());
                        continue;
                    }
                }
                Long pkValue = object.realmGet$localId();
                long rowIndex = -1L;
                if (pkValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$localId());
                }
                // A missing localId creates a new row; an existing one is overwritten below.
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

    public static net.teltaza.kiotviet.io.model.VoucherCustomerGroup createDetachedCopy(net.teltaza.kiotviet.io.model.VoucherCustomerGroup realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.a<RealmModel>> cache) {
        // Beyond maxDepth, or for a null input, no copy is made and null is returned.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.a<RealmModel> cachedObject = cache.get(realmObject);
        net.teltaza.kiotviet.io.model.VoucherCustomerGroup unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new net.teltaza.kiotviet.io.model.VoucherCustomerGroup();
            cache.put(realmObject, new RealmObjectProxy.a<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // A copy already made at the same or a shallower depth is reused as is. If it was made
            // deeper, it is filled again and its recorded depth is lowered. For example, a copy
            // cached at depth 3 and reached again at depth 1 is refilled and stored with depth 1.
            if (currentDepth >= cachedObject.a) {
                return (net.teltaza.kiotviet.io.model.VoucherCustomerGroup) cachedObject.b;
            } else {
                unmanagedObject = (net.teltaza.kiotviet.io.model.VoucherCustomerGroup) cachedObject.b;
                cachedObject.a = currentDepth;
            }
        }
        Realm realm = (Realm) ((RealmObjectProxy) realmObject).c().e;
        unmanagedObject.realmSet$localId(realmObject.realmGet$localId());
        unmanagedObject.realmSet$id(realmObject.realmGet$id());
        unmanagedObject.realmSet$customerGroupId(realmObject.realmGet$customerGroupId());
        unmanagedObject.realmSet$voucherCampaignId(realmObject.realmGet$voucherCampaignId());

        return unmanagedObject;
    }


}
