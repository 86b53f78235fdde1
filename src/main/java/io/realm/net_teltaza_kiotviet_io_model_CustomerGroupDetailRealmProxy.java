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
import unnamed.ay2;
import unnamed.cy2;
import unnamed.d63;
import unnamed.jy2;
import unnamed.r91;
import unnamed.up2;
import unnamed.uu;
import unnamed.wx2;

public class net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy extends net.teltaza.kiotviet.io.model.CustomerGroupDetail
    implements cy2 {

    public static final class CustomerGroupDetailColumnInfo extends uu {
        public long loadedIndex;
        public long validIndex;
        public long managedIndex;
        public long idIndex;
        public long customerIdIndex;
        public long groupIdIndex;
        public long offlineIndex;

        public CustomerGroupDetailColumnInfo(OsSchemaInfo schemaInfo) {
            // The 7 must equal the number of a(...) calls below and the column count passed to the
            // schema builder.
            super(7, true);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("CustomerGroupDetail");
            this.loadedIndex = a("loaded", "loaded", objectSchemaInfo);
            this.validIndex = a("valid", "valid", objectSchemaInfo);
            this.managedIndex = a("managed", "managed", objectSchemaInfo);
            this.idIndex = a("id", "id", objectSchemaInfo);
            this.customerIdIndex = a("customerId", "customerId", objectSchemaInfo);
            this.groupIdIndex = a("groupId", "groupId", objectSchemaInfo);
            this.offlineIndex = a("offline", "offline", objectSchemaInfo);
        }

        @Override
        public final void b(uu rawSrc, uu rawDst) {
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

    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

    public CustomerGroupDetailColumnInfo columnInfo;
    public up2<net.teltaza.kiotviet.io.model.CustomerGroupDetail> proxyState;

    static {
        // This declares seven columns, and only id carries the primary-key flag. The count and
        // field order must stay in step with CustomerGroupDetailColumnInfo.
        OsObjectSchemaInfo.b builder = new OsObjectSchemaInfo.b("", "CustomerGroupDetail", false, 7, 0);
        builder.b("", "loaded", RealmFieldType.BOOLEAN, false, false, true);
        builder.b("", "valid", RealmFieldType.BOOLEAN, false, false, true);
        builder.b("", "managed", RealmFieldType.BOOLEAN, false, false, true);
        builder.b("", "id", RealmFieldType.INTEGER, true, false, true);
        builder.b("", "customerId", RealmFieldType.INTEGER, false, false, true);
        builder.b("", "groupId", RealmFieldType.INTEGER, false, false, true);
        builder.b("", "offline", RealmFieldType.BOOLEAN, false, false, true);
        expectedObjectSchemaInfo = builder.d();
    }

    public net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy() {
        proxyState.c();
    }

    @Override
    public void b() {
        if (proxyState != null) {
            return;
        }
        final io.realm.a.b realmThreadContext = (io.realm.a.b) io.realm.a.u.get();
        // The cast assumes the context was filled with this class's column info, as copyOrUpdate
        // does.
        this.columnInfo = (CustomerGroupDetailColumnInfo) realmThreadContext.c;
        this.proxyState = new up2<net.teltaza.kiotviet.io.model.CustomerGroupDetail>(this);
        proxyState.e = realmThreadContext.a;
        proxyState.c = realmThreadContext.b;
        proxyState.f = realmThreadContext.d;
        proxyState.g = realmThreadContext.e;
    }

    @Override
    public boolean realmGet$loaded() {
        proxyState.e.e();
        return (boolean) proxyState.c.q(columnInfo.loadedIndex);
    }

    @Override
    public void realmSet$loaded(boolean value) {
        // Every setter follows this pattern. When proxyState.b is false the value is written
        // through the row. When it is true, the value is written through the table at the row's
        // index, and only if f is set. Otherwise the value is not stored.
        if (!proxyState.b) {
            proxyState.e.e();
            proxyState.c.l(columnInfo.loadedIndex, value);
        } else if (proxyState.f) {
            final d63 row = proxyState.c;
            row.k().G(columnInfo.loadedIndex, row.V(), value, true);
        }
    }

    @Override
    public boolean realmGet$valid() {
        proxyState.e.e();
        return (boolean) proxyState.c.q(columnInfo.validIndex);
    }

    @Override
    public void realmSet$valid(boolean value) {
        if (!proxyState.b) {
            proxyState.e.e();
            proxyState.c.l(columnInfo.validIndex, value);
        } else if (proxyState.f) {
            final d63 row = proxyState.c;
            row.k().G(columnInfo.validIndex, row.V(), value, true);
        }
    }

    @Override
    public boolean realmGet$managed() {
        proxyState.e.e();
        return (boolean) proxyState.c.q(columnInfo.managedIndex);
    }

    @Override
    public void realmSet$managed(boolean value) {
        if (!proxyState.b) {
            proxyState.e.e();
            proxyState.c.l(columnInfo.managedIndex, value);
        } else if (proxyState.f) {
            final d63 row = proxyState.c;
            row.k().G(columnInfo.managedIndex, row.V(), value, true);
        }
    }

    @Override
    public long realmGet$id() {
        proxyState.e.e();
        return (long) proxyState.c.r(columnInfo.idIndex);
    }

    @Override
    public void realmSet$id(long value) {
        // The primary key may only be set while the object is being constructed
        if (!proxyState.b) {
            throw RealmErrors.create(proxyState.e, "Primary key field 'id' cannot be changed after object was created.");
        }
    }

    @Override
    public long realmGet$customerId() {
        proxyState.e.e();
        return (long) proxyState.c.r(columnInfo.customerIdIndex);
    }

    @Override
    public void realmSet$customerId(long value) {
        if (!proxyState.b) {
            proxyState.e.e();
            proxyState.c.u(columnInfo.customerIdIndex, value);
        } else if (proxyState.f) {
            final d63 row = proxyState.c;
            row.k().J(columnInfo.customerIdIndex, row.V(), value, true);
        }
    }

    @Override
    public long realmGet$groupId() {
        proxyState.e.e();
        return (long) proxyState.c.r(columnInfo.groupIdIndex);
    }

    @Override
    public void realmSet$groupId(long value) {
        if (!proxyState.b) {
            proxyState.e.e();
            proxyState.c.u(columnInfo.groupIdIndex, value);
        } else if (proxyState.f) {
            final d63 row = proxyState.c;
            row.k().J(columnInfo.groupIdIndex, row.V(), value, true);
        }
    }

    @Override
    public boolean realmGet$offline() {
        proxyState.e.e();
        return (boolean) proxyState.c.q(columnInfo.offlineIndex);
    }

    @Override
    public void realmSet$offline(boolean value) {
        if (!proxyState.b) {
            proxyState.e.e();
            proxyState.c.l(columnInfo.offlineIndex, value);
        } else if (proxyState.f) {
            final d63 row = proxyState.c;
            row.k().G(columnInfo.offlineIndex, row.V(), value, true);
        }
    }

    public static net.teltaza.kiotviet.io.model.CustomerGroupDetail copyOrUpdate(c realm, CustomerGroupDetailColumnInfo columnInfo, net.teltaza.kiotviet.io.model.CustomerGroupDetail object, boolean update, Map<wx2, cy2> cache, Set<r91> flags) {
        // Frozen objects skip this block and are always copied. A live object already managed by a
        // Realm with the same path is returned unchanged. One whose realm's m differs from this
        // realm's is rejected before any write.
        if (object instanceof cy2 && !ay2.isFrozen(object)) {
            cy2 existingObj = (cy2) object;
            if (existingObj.c().e != null) {
                final io.realm.a otherRealm = existingObj.c().e;
                if (otherRealm.m != realm.m) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.n.c_3.equals(realm.n.c_3)) {
                    return object;
                }
            }
        }
        ThreadLocal threadLocal = io.realm.a.u;
        io.realm.a.b context = (io.realm.a.b) threadLocal.get();
        // The cache maps each source object to its result within one call, so a source reached
        // twice yields one copy.
        cy2 cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (CustomerGroupDetail) cachedRealmObject;
        }
        CustomerGroupDetail realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.v.i(CustomerGroupDetail.class);
            long rowIndex = table.h(columnInfo.idIndex, object.realmGet$id());
            // -1 means no row holds this id. The call then falls through to creating a new row
            // instead of updating.
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    UncheckedRow row = table.u(rowIndex);
                    final List<String> excludeFields = Collections.emptyList();
                    // b() reads the realm, row, column info and excluded-field list from this
                    // thread-local context, so all of it must be filled in before the proxy is
                    // constructed.
                    context.a = realm;
                    context.b = row;
                    context.c = columnInfo;
                    context.d = false;
                    context.e = excludeFields;
                    realmObject = new net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy();
                    ((Map) cache).put(object, realmObject);
                } finally {
                    // This runs in finally, so it is reached even when the proxy constructor
                    // throws.
                    context.a();
                }
            }
        }
        // Every column, id included, is written from the source onto the row found by id. The
        // proxy returned is the one bound to that row above.
        if (canUpdate) {
            Table table = realm.v.i(CustomerGroupDetail.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);
            builder.d(columnInfo.loadedIndex, object.realmGet$loaded());
            builder.d(columnInfo.validIndex, object.realmGet$valid());
            builder.d(columnInfo.managedIndex, object.realmGet$managed());
            builder.m(columnInfo.idIndex, object.realmGet$id());
            builder.m(columnInfo.customerIdIndex, object.realmGet$customerId());
            builder.m(columnInfo.groupIdIndex, object.realmGet$groupId());
            builder.d(columnInfo.offlineIndex, object.realmGet$offline());
            builder.w();
        } else {
            cy2 cachedCopy = cache.get(object);
            if (cachedCopy != null) {
                realmObject = (CustomerGroupDetail) cachedCopy;
            } else {
                Table table = realm.v.i(CustomerGroupDetail.class);
                OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                builder.d(columnInfo.loadedIndex, object.realmGet$loaded());
                builder.d(columnInfo.validIndex, object.realmGet$valid());
                builder.d(columnInfo.managedIndex, object.realmGet$managed());
                builder.m(columnInfo.idIndex, object.realmGet$id());
                builder.m(columnInfo.customerIdIndex, object.realmGet$customerId());
                builder.m(columnInfo.groupIdIndex, object.realmGet$groupId());
                builder.d(columnInfo.offlineIndex, object.realmGet$offline());
                // Here the row is created from the builder. The new proxy is bound to it through
                // the same thread-local context, using the column info held by the schema.
                UncheckedRow row = builder.v();
                io.realm.a.b copyContext = (io.realm.a.b) threadLocal.get();
                jy2 schema = realm.v;
                schema.a();
                uu rowColumnInfo = schema.g.a(CustomerGroupDetail.class);
                final List<String> excludeFields = Collections.emptyList();
                copyContext.a = realm;
                copyContext.b = row;
                copyContext.c = rowColumnInfo;
                copyContext.d = false;
                copyContext.e = excludeFields;
                realmObject = new net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy();
                copyContext.a();
                ((Map) cache).put(object, realmObject);
            }
        }
        return realmObject;
    }

    /**
     * An object already managed by a Realm with the same path is not rewritten. Its existing row
     * index is returned instead.
     */
    public static long insert(c realm, net.teltaza.kiotviet.io.model.CustomerGroupDetail object, Map<wx2, Long> cache) {
        if (object instanceof cy2 && !ay2.isFrozen(object)) {
            cy2 objectProxy = (cy2) object;
            if (objectProxy.c().e != null
                    && objectProxy.c().e.n.c_3.equals(realm.n.c_3)) {
                return objectProxy.c().c.V();
            }
        }
        Table table = realm.v.i(CustomerGroupDetail.class);
        long tableNativePtr = table.a_4;
        jy2 schema = realm.v;
        schema.a();
        CustomerGroupDetailColumnInfo columnInfo = (CustomerGroupDetailColumnInfo) schema.g.a(CustomerGroupDetail.class);
        long pkColumnIndex = columnInfo.idIndex;
        long rowIndex = -1L;
        // realmGet$id returns a primitive long, so this boxed key is never null and the lookup
        // below always runs.
        Long primaryKeyValue = object.realmGet$id();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$id());
        }
        // An existing row with this id is never overwritten by insert. Table.M receives the
        // duplicate key and insertion stops here, so in the batch form the rows already written
        // for earlier objects stay in place.
        if (rowIndex != -1L) {
            // an object with this primary key already exists
            Table.M(primaryKeyValue);
            throw null;
        }
        rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$id());
        // The source is cached with its row index before the columns are filled.
        cache.put(object, rowIndex);
        // id is not set again here, because createRowWithPrimaryKey already stored it.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.loadedIndex, rowIndex, object.realmGet$loaded(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.validIndex, rowIndex, object.realmGet$valid(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.managedIndex, rowIndex, object.realmGet$managed(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.customerIdIndex, rowIndex, object.realmGet$customerId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.groupIdIndex, rowIndex, object.realmGet$groupId(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.offlineIndex, rowIndex, object.realmGet$offline(), false);
        return rowIndex;
    }

    public static void insert(c realm, Iterator<? extends wx2> objects, Map<wx2, Long> cache) {
        Table table = realm.v.i(CustomerGroupDetail.class);
        long tableNativePtr = table.a_4;
        jy2 schema = realm.v;
        schema.a();
        CustomerGroupDetailColumnInfo columnInfo = (CustomerGroupDetailColumnInfo) schema.g.a(CustomerGroupDetail.class);
        long pkColumnIndex = columnInfo.idIndex;
        CustomerGroupDetail object = null;
        while (objects.hasNext()) {
            object = (CustomerGroupDetail) objects.next();
            // An object already in the cache is skipped. An object repeated in the iterator is
            // therefore written once and does not hit the duplicate-key check.
            if(cache.containsKey(object)) {
                continue;
            }
            if (object instanceof cy2 && !ay2.isFrozen(object)) {
                cy2 objectProxy = (cy2) object;
                if (objectProxy.c().e != null
                        && objectProxy.c().e.n.c_3.equals(realm.n.c_3)) {
                    cache.put(object, objectProxy.c().c.V());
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
                Table.M(primaryKeyValue);
                throw null;
            }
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

    public static long insertOrUpdate(c realm, net.teltaza.kiotviet.io.model.CustomerGroupDetail object, Map<wx2, Long> cache) {
        if (object instanceof cy2 && !ay2.isFrozen(object)) {
            cy2 objectProxy = (cy2) object;
            if (objectProxy.c().e != null
                    && objectProxy.c().e.n.c_3.equals(realm.n.c_3)) {
                return objectProxy.c().c.V();
            }
        }
        Table table = realm.v.i(CustomerGroupDetail.class);
        long tableNativePtr = table.a_4;
        jy2 schema = realm.v;
        schema.a();
        CustomerGroupDetailColumnInfo columnInfo = (CustomerGroupDetailColumnInfo) schema.g.a(CustomerGroupDetail.class);
        long pkColumnIndex = columnInfo.idIndex;
        long rowIndex = -1L;
        Object primaryKeyValue = object.realmGet$id();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$id());
        }
        // A row with the same id is reused, and every other column is overwritten. Only an id with
        // no row creates a new one.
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

    public static void insertOrUpdate(c realm, Iterator<? extends wx2> objects, Map<wx2, Long> cache) {
        Table table = realm.v.i(CustomerGroupDetail.class);
        long tableNativePtr = table.a_4;
        jy2 schema = realm.v;
        schema.a();
        CustomerGroupDetailColumnInfo columnInfo = (CustomerGroupDetailColumnInfo) schema.g.a(CustomerGroupDetail.class);
        long pkColumnIndex = columnInfo.idIndex;
        CustomerGroupDetail object = null;
        while (objects.hasNext()) {
            object = (CustomerGroupDetail) objects.next();
            // As in insert, objects already cached are skipped, so each source is written at most
            // once per cache.
            if(cache.containsKey(object)) {
                continue;
            }
            if (object instanceof cy2 && !ay2.isFrozen(object)) {
                cy2 objectProxy = (cy2) object;
                if (objectProxy.c().e != null
                        && objectProxy.c().e.n.c_3.equals(realm.n.c_3)) {
                    cache.put(object, objectProxy.c().c.V());
                    continue;
                }
            }
            long rowIndex = -1L;
            Object primaryKeyValue = object.realmGet$id();
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$id());
            }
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

    public static net.teltaza.kiotviet.io.model.CustomerGroupDetail createDetachedCopy(net.teltaza.kiotviet.io.model.CustomerGroupDetail realmObject, int currentDepth, int maxDepth, Map<wx2, cy2.a<wx2>> cache) {
        // A null object, or one reached deeper than maxDepth, yields null rather than a copy.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        cy2.a<wx2> cachedObject = cache.get(realmObject);
        net.teltaza.kiotviet.io.model.CustomerGroupDetail unmanagedObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.a) {
                return (net.teltaza.kiotviet.io.model.CustomerGroupDetail) cachedObject.b;
            }
            // The object was reached earlier at a deeper level. The same instance is refilled
            // below and its recorded depth lowered. Example: first seen at depth 3, then at depth
            // 1, it is refilled and its depth becomes 1. A later visit at depth 2 returns it
            // unchanged, since 2 >= 1.
            unmanagedObject = (net.teltaza.kiotviet.io.model.CustomerGroupDetail) cachedObject.b;
            cachedObject.a = currentDepth;
        } else {
            unmanagedObject = new net.teltaza.kiotviet.io.model.CustomerGroupDetail();
            cache.put(realmObject, new cy2.a<wx2>(currentDepth, unmanagedObject));
        }
        c realm = (c) ((cy2) realmObject).c().e;
        unmanagedObject.realmSet$loaded(realmObject.realmGet$loaded());
        unmanagedObject.realmSet$valid(realmObject.realmGet$valid());
        unmanagedObject.realmSet$managed(realmObject.realmGet$managed());
        unmanagedObject.realmSet$id(realmObject.realmGet$id());
        unmanagedObject.realmSet$customerId(realmObject.realmGet$customerId());
        unmanagedObject.realmSet$groupId(realmObject.realmGet$groupId());
        unmanagedObject.realmSet$offline(realmObject.realmGet$offline());

        return unmanagedObject;
    }

    @Override
    public String toString() {
        // This check comes first so that no getter touches the row of an invalid object.
        if (!ay2.isValid(this)) {
            return "Invalid object";
        }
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
    public up2<?> c() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // The hash uses only the path, table name and row index. equals compares all three, so
        // equal proxies always hash alike.
        String realmName = proxyState.e.n.c_3;
        String tableName = proxyState.c.k().s();
        long rowIndex = proxyState.c.V();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // This folds the 64-bit row index into 32 bits by XOR-ing its halves. Row 5 gives 5, and
        // row 4294967297 (2^32 + 1) gives 0. With null path and table name the sum runs 17, 527,
        // 16337, 506447, so row 5 hashes to 506452.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only proxies of this exact class can be equal. A plain CustomerGroupDetail holding the
        // same values never is.
        if (o == null || getClass() != o.getClass()) return false;

        net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy aCustomerGroupDetail = (net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy)o;

        io.realm.a realm = proxyState.e;
        io.realm.a otherRealm = aCustomerGroupDetail.proxyState.e;
        String path = realm.n.c_3;
        String otherPath = otherRealm.n.c_3;
        // The comparison is null-safe: two null paths count as equal, while null against non-null
        // does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (realm.v() != otherRealm.v()) return false;
        // Two proxies of the same row are unequal when their realms differ in v() or sit at
        // different version IDs.
        if (!realm.p.getVersionID().equals(otherRealm.p.getVersionID())) return false;

        String tableName = proxyState.c.k().s();
        String otherTableName = aCustomerGroupDetail.proxyState.c.k().s();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        return proxyState.c.V() == aCustomerGroupDetail.proxyState.c.V();
    }
}
