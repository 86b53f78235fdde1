/*
 * Every method settles the model class first (through classOf when it is handed an object), then
 * tests it against the five classes in a fixed chain of exact equals checks and calls the matching
 * proxy's static method or constructor. A class outside the chain ends in the
 * IllegalArgumentException built by notInSchema. The schema map is built once when the class
 * loads, and both schema getters hand out that same read-only map. newInstance passes its
 * arguments to the new proxy through the shared object context and always clears it afterwards.
 * The two collection inserts push every element through one cache map.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.teltaza.kiotviet.io.model.Attribute;
import net.teltaza.kiotviet.io.model.CustomerGroupDetail;
import net.teltaza.kiotviet.io.model.VoucherBranch;
import net.teltaza.kiotviet.io.model.VoucherCustomerGroup;
import net.teltaza.kiotviet.io.model.VoucherUser;

/**
 * The mediator that Realm's build makes beside the generated proxies: Realm sends the five classes that have a proxy
 * through it (copies in, inserts, detached copies, and the managed objects it hands out), each to its proxy.
 */
class DefaultRealmModuleMediator extends RealmProxyMediator {
    /**
     * Maps each model class to the schema its proxy expects, in put order. LinkedHashMap keeps
     * Attribute first and VoucherUser last, so getModelClasses iterates in that order too. The map
     * is wrapped unmodifiable, so callers of either getter cannot change the map or its key set.
     */
    private static final Map<Class<? extends RealmModel>, OsObjectSchemaInfo> SCHEMAS;

    static {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> schemas = new LinkedHashMap<>();
        schemas.put(Attribute.class, net_teltaza_kiotviet_io_model_AttributeRealmProxy.expectedObjectSchemaInfo);
        schemas.put(CustomerGroupDetail.class, net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy.expectedObjectSchemaInfo);
        schemas.put(VoucherBranch.class, net_teltaza_kiotviet_io_model_VoucherBranchRealmProxy.expectedObjectSchemaInfo);
        schemas.put(VoucherCustomerGroup.class, net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.expectedObjectSchemaInfo);
        schemas.put(VoucherUser.class, net_teltaza_kiotviet_io_model_VoucherUserRealmProxy.expectedObjectSchemaInfo);
        SCHEMAS = Collections.unmodifiableMap(schemas);
    }

    /**
     * A managed object is an instance of the generated proxy, which extends the model class, so
     * the superclass is taken: an AttributeRealmProxy gives Attribute, while an unmanaged
     * Attribute gives itself. For a null object, instanceof is false, so getClass then throws
     * NullPointerException.
     */
    private static Class<?> classOf(RealmModel object) {
        return object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
    }

    /**
     * Returns the exception instead of throwing it, so each caller writes throw notInSchema(clazz)
     * and the compiler sees the branch end without a return value.
     */
    private static IllegalArgumentException notInSchema(Class<?> clazz) {
        return new IllegalArgumentException(clazz + " is not part of the schema for this Realm.");
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        return SCHEMAS;
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return SCHEMAS.keySet();
    }

    /**
     * The match is by exact equals, so a subclass of a model class, or a proxy class itself, is
     * not matched and ends in notInSchema.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo osSchemaInfo) {
        if (clazz.equals(Attribute.class)) {
            return new net_teltaza_kiotviet_io_model_AttributeRealmProxy.AttributeColumnInfo(osSchemaInfo);
        }
        if (clazz.equals(CustomerGroupDetail.class)) {
            return new net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy.CustomerGroupDetailColumnInfo(osSchemaInfo);
        }
        if (clazz.equals(VoucherBranch.class)) {
            return new net_teltaza_kiotviet_io_model_VoucherBranchRealmProxy.VoucherBranchColumnInfo(osSchemaInfo);
        }
        if (clazz.equals(VoucherCustomerGroup.class)) {
            return new net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo(osSchemaInfo);
        }
        if (clazz.equals(VoucherUser.class)) {
            return new net_teltaza_kiotviet_io_model_VoucherUserRealmProxy.VoucherUserColumnInfo(osSchemaInfo);
        }
        throw notInSchema(clazz);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo,
            boolean acceptDefaultValue, List<String> excludeFields) {
        // The proxy constructors take no arguments, so the object context is the only way the
        // realm, row, column info, default-value flag and excluded fields reach the new proxy;
        // they are set before any constructor runs.
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // baseRealm arrives as Object and is cast here, so anything but a BaseRealm fails with
            // ClassCastException before any proxy is made.
            objectContext.realm = (BaseRealm) baseRealm;
            objectContext.row = row;
            objectContext.columnInfo = columnInfo;
            objectContext.acceptDefaultValue = acceptDefaultValue;
            objectContext.excludeFields = excludeFields;
            if (clazz.equals(Attribute.class)) {
                return clazz.cast(new net_teltaza_kiotviet_io_model_AttributeRealmProxy());
            }
            if (clazz.equals(CustomerGroupDetail.class)) {
                return clazz.cast(new net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy());
            }
            if (clazz.equals(VoucherBranch.class)) {
                return clazz.cast(new net_teltaza_kiotviet_io_model_VoucherBranchRealmProxy());
            }
            if (clazz.equals(VoucherCustomerGroup.class)) {
                return clazz.cast(new net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy());
            }
            if (clazz.equals(VoucherUser.class)) {
                return clazz.cast(new net_teltaza_kiotviet_io_model_VoucherUserRealmProxy());
            }
            throw notInSchema(clazz);
        } finally {
            // Runs on every exit, including the notInSchema throw, so the row and realm set above
            // do not stay on the context for a later object.
            objectContext.clear();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update,
            Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // The model class, not the proxy class, picks the branch, so a managed Attribute passed
        // back in still reaches the Attribute proxy.
        Class<?> clazz = classOf(object);
        if (clazz.equals(Attribute.class)) {
            // Column info is looked up in the realm's own schema for the model class and cast to
            // the proxy's column type. The unchecked cast of the proxy's result to E is what the
            // suppressed warning covers.
            net_teltaza_kiotviet_io_model_AttributeRealmProxy.AttributeColumnInfo columnInfo =
                    (net_teltaza_kiotviet_io_model_AttributeRealmProxy.AttributeColumnInfo) realm.schema.getColumnInfo(Attribute.class);
            return (E) net_teltaza_kiotviet_io_model_AttributeRealmProxy.copyOrUpdate(realm, columnInfo, (Attribute) object, update, cache, flags);
        }
        if (clazz.equals(CustomerGroupDetail.class)) {
            net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy.CustomerGroupDetailColumnInfo columnInfo =
                    (net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy.CustomerGroupDetailColumnInfo) realm.schema.getColumnInfo(CustomerGroupDetail.class);
            return (E) net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy.copyOrUpdate(realm, columnInfo, (CustomerGroupDetail) object, update, cache, flags);
        }
        if (clazz.equals(VoucherBranch.class)) {
            net_teltaza_kiotviet_io_model_VoucherBranchRealmProxy.VoucherBranchColumnInfo columnInfo =
                    (net_teltaza_kiotviet_io_model_VoucherBranchRealmProxy.VoucherBranchColumnInfo) realm.schema.getColumnInfo(VoucherBranch.class);
            return (E) net_teltaza_kiotviet_io_model_VoucherBranchRealmProxy.copyOrUpdate(realm, columnInfo, (VoucherBranch) object, update, cache, flags);
        }
        if (clazz.equals(VoucherCustomerGroup.class)) {
            net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo columnInfo =
                    (net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.VoucherCustomerGroupColumnInfo) realm.schema.getColumnInfo(VoucherCustomerGroup.class);
            return (E) net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.copyOrUpdate(realm, columnInfo, (VoucherCustomerGroup) object, update, cache, flags);
        }
        if (clazz.equals(VoucherUser.class)) {
            net_teltaza_kiotviet_io_model_VoucherUserRealmProxy.VoucherUserColumnInfo columnInfo =
                    (net_teltaza_kiotviet_io_model_VoucherUserRealmProxy.VoucherUserColumnInfo) realm.schema.getColumnInfo(VoucherUser.class);
            return (E) net_teltaza_kiotviet_io_model_VoucherUserRealmProxy.copyOrUpdate(realm, columnInfo, (VoucherUser) object, update, cache, flags);
        }
        throw notInSchema(clazz);
    }

    /**
     * The cache is handed to the proxy as it is, which lets the collection insert below share one
     * map over all of its elements.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        Class<?> clazz = classOf(object);
        if (clazz.equals(Attribute.class)) {
            net_teltaza_kiotviet_io_model_AttributeRealmProxy.insert(realm, (Attribute) object, cache);
        } else if (clazz.equals(CustomerGroupDetail.class)) {
            net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy.insert(realm, (CustomerGroupDetail) object, cache);
        } else if (clazz.equals(VoucherBranch.class)) {
            net_teltaza_kiotviet_io_model_VoucherBranchRealmProxy.insert(realm, (VoucherBranch) object, cache);
        } else if (clazz.equals(VoucherCustomerGroup.class)) {
            net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.insert(realm, (VoucherCustomerGroup) object, cache);
        } else if (clazz.equals(VoucherUser.class)) {
            net_teltaza_kiotviet_io_model_VoucherUserRealmProxy.insert(realm, (VoucherUser) object, cache);
        } else {
            throw notInSchema(clazz);
        }
    }

    /** The first object alone, then the rest through its class's list form (VoucherUser has none: one by one). */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // The cache is sized for the whole collection because every element is inserted against
        // this one map.
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        // An empty collection returns before any insert, leaving the realm untouched.
        if (!iterator.hasNext()) {
            return;
        }
        RealmModel first = iterator.next();
        // The first element goes through the single-object insert, which also checks its class. An
        // unknown class throws there, before any list form runs, so the final else below is
        // reached only for VoucherUser.
        insert(realm, first, cache);
        Class<?> clazz = classOf(first);
        // The iterator is already past the first element, so the proxy gets only the rest: for
        // three Attributes, the first goes in above and insertList handles the second and third.
        // CustomerGroupDetail and VoucherBranch take the rest through an insert overload that
        // accepts the iterator.
        if (clazz.equals(Attribute.class)) {
            net_teltaza_kiotviet_io_model_AttributeRealmProxy.insertList(realm, iterator, cache);
        } else if (clazz.equals(CustomerGroupDetail.class)) {
            net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy.insert(realm, iterator, cache);
        } else if (clazz.equals(VoucherBranch.class)) {
            net_teltaza_kiotviet_io_model_VoucherBranchRealmProxy.insert(realm, iterator, cache);
        } else if (clazz.equals(VoucherCustomerGroup.class)) {
            net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.insertList(realm, iterator, cache);
        } else {
            // Each remaining element goes back through the single-object insert, so each is
            // dispatched on its own class.
            while (iterator.hasNext()) {
                insert(realm, iterator.next(), cache);
            }
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        Class<?> clazz = classOf(object);
        if (clazz.equals(Attribute.class)) {
            net_teltaza_kiotviet_io_model_AttributeRealmProxy.insertOrUpdate(realm, (Attribute) object, cache);
        } else if (clazz.equals(CustomerGroupDetail.class)) {
            net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy.insertOrUpdate(realm, (CustomerGroupDetail) object, cache);
        } else if (clazz.equals(VoucherBranch.class)) {
            net_teltaza_kiotviet_io_model_VoucherBranchRealmProxy.insertOrUpdate(realm, (VoucherBranch) object, cache);
        } else if (clazz.equals(VoucherCustomerGroup.class)) {
            net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.insertOrUpdate(realm, (VoucherCustomerGroup) object, cache);
        } else if (clazz.equals(VoucherUser.class)) {
            net_teltaza_kiotviet_io_model_VoucherUserRealmProxy.insertOrUpdate(realm, (VoucherUser) object, cache);
        } else {
            throw notInSchema(clazz);
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        // Same order as the collection insert: an empty collection returns early, and the first
        // element goes through the single insertOrUpdate, which throws for an unknown class. The
        // rest then follow through the first element's proxy.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        if (!iterator.hasNext()) {
            return;
        }
        RealmModel first = iterator.next();
        insertOrUpdate(realm, first, cache);
        Class<?> clazz = classOf(first);
        // Attribute and VoucherCustomerGroup take the rest through insertOrUpdateList, and
        // CustomerGroupDetail and VoucherBranch through an insertOrUpdate overload that accepts
        // the iterator. The else branch can only be VoucherUser, whose elements are each
        // dispatched on their own class.
        if (clazz.equals(Attribute.class)) {
            net_teltaza_kiotviet_io_model_AttributeRealmProxy.insertOrUpdateList(realm, iterator, cache);
        } else if (clazz.equals(CustomerGroupDetail.class)) {
            net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy.insertOrUpdate(realm, iterator, cache);
        } else if (clazz.equals(VoucherBranch.class)) {
            net_teltaza_kiotviet_io_model_VoucherBranchRealmProxy.insertOrUpdate(realm, iterator, cache);
        } else if (clazz.equals(VoucherCustomerGroup.class)) {
            net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.insertOrUpdateList(realm, iterator, cache);
        } else {
            while (iterator.hasNext()) {
                insertOrUpdate(realm, iterator.next(), cache);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth,
            Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Each proxy is called with 0 as the depth of the object itself and with maxDepth as the
        // bound it is compared against. The cache passes through unchanged.
        Class<?> clazz = classOf(realmObject);
        if (clazz.equals(Attribute.class)) {
            return (E) net_teltaza_kiotviet_io_model_AttributeRealmProxy.createDetachedCopy((Attribute) realmObject, 0, maxDepth, cache);
        }
        if (clazz.equals(CustomerGroupDetail.class)) {
            return (E) net_teltaza_kiotviet_io_model_CustomerGroupDetailRealmProxy.createDetachedCopy((CustomerGroupDetail) realmObject, 0, maxDepth, cache);
        }
        if (clazz.equals(VoucherBranch.class)) {
            return (E) net_teltaza_kiotviet_io_model_VoucherBranchRealmProxy.createDetachedCopy((VoucherBranch) realmObject, 0, maxDepth, cache);
        }
        if (clazz.equals(VoucherCustomerGroup.class)) {
            return (E) net_teltaza_kiotviet_io_model_VoucherCustomerGroupRealmProxy.createDetachedCopy((VoucherCustomerGroup) realmObject, 0, maxDepth, cache);
        }
        if (clazz.equals(VoucherUser.class)) {
            return (E) net_teltaza_kiotviet_io_model_VoucherUserRealmProxy.createDetachedCopy((VoucherUser) realmObject, 0, maxDepth, cache);
        }
        throw notInSchema(clazz);
    }
}
