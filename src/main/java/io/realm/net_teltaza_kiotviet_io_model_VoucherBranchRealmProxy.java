/*
 * Maps the VoucherBranch model onto a Realm table of five columns, with localId as the primary
 * key, and gives managed objects getters and setters that read and write the bound table row
 * directly. VoucherBranchColumnInfo resolves the column indices once, and every accessor and
 * static helper then works through those indices. Static helpers copy unmanaged objects into a
 * Realm (copyOrUpdate), make unmanaged snapshots (createDetachedCopy) and write rows straight to
 * the native table (insert, insertOrUpdate). A proxy takes its realm, row and column info from the
 * thread-local BaseRealm.objectContext, so callers fill that context before constructing a proxy
 * and clear it afterwards.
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

import net.teltaza.kiotviet.io.model.VoucherBranch;

import io.realm.internal.ColumnInfo;
import io.realm.RealmObject;
import unnamed.ObjectToStringHelper;
import io.realm.ProxyState;
import io.realm.RealmSchema;
import unnamed.RealmErrors;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.ImportFlag;
import unnamed.StringBuilderFactory;

/**
 * Managed view of one VoucherBranch row: every field access is redirected to the row in proxyState
 * instead of the fields inherited from VoucherBranch.
 */
public class net_teltaza_kiotviet_io_model_VoucherBranchRealmProxy extends VoucherBranch
    implements RealmObjectProxy {
  /**
   * Built once when the class loads and describes the table layout this proxy expects: five
   * persisted properties and no computed ones.
   */
  public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

  /**
   * Column indices used by every getter and setter; set from the object context in
   * realm$injectObjectContext.
   */
  public VoucherBranchColumnInfo columnInfo;
  /**
   * Holds the owning realm, the bound row and the construction flags; it stays null until
   * realm$injectObjectContext runs.
   */
  public ProxyState<VoucherBranch> proxyState;

  /**
   * Caches the on-disk column index of each VoucherBranch property so accessors can skip name
   * lookups on every call.
   */
  public static final class VoucherBranchColumnInfo extends ColumnInfo {
    public long localIdIndex;
    public long idIndex;
    public long branchIdIndex;
    public long voucherCampaignIdIndex;
    public long branchNameIndex;

    /**
     * Each index comes from the "VoucherBranch" object schema, found by property name; the
     * internal and public names are the same here.
     */
    public VoucherBranchColumnInfo(OsSchemaInfo schemaInfo) {
      // Sized for the five columns registered below; adding a property means raising this count
      // and adding another addColumnDetails call.
      super(5, true);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("VoucherBranch");
      this.localIdIndex = addColumnDetails("localId", "localId", objectSchemaInfo);
      this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
      this.branchIdIndex = addColumnDetails("branchId", "branchId", objectSchemaInfo);
      this.voucherCampaignIdIndex = addColumnDetails("voucherCampaignId", "voucherCampaignId", objectSchemaInfo);
      this.branchNameIndex = addColumnDetails("branchName", "branchName", objectSchemaInfo);
    }

    /**
     * Copies all five indices from src to dst, so dst then resolves exactly the same columns; both
     * arguments must be VoucherBranchColumnInfo or the casts throw ClassCastException.
     */
    @Override
    public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
      final VoucherBranchColumnInfo src = (VoucherBranchColumnInfo) rawSrc;
      final VoucherBranchColumnInfo dst = (VoucherBranchColumnInfo) rawDst;
      dst.localIdIndex = src.localIdIndex;
      dst.idIndex = src.idIndex;
      dst.branchIdIndex = src.branchIdIndex;
      dst.voucherCampaignIdIndex = src.voucherCampaignIdIndex;
      dst.branchNameIndex = src.branchNameIndex;
    }
  }

  /**
   * proxyState must already be set when this body runs, so realm$injectObjectContext has to be
   * called before it. Marking construction finished makes later setter calls write through
   * normally instead of taking the under-construction branch.
   */
  public net_teltaza_kiotviet_io_model_VoucherBranchRealmProxy() {
    proxyState.setConstructionFinished();
  }

  /**
   * Binds this proxy to the realm, row and column info that a caller such as copyOrUpdate put into
   * the thread-local context just before calling new. The early return keeps a proxy that is
   * already bound from being rebound.
   */
  @Override
  public void realm$injectObjectContext() {
    if (this.proxyState != null) {
      return;
    }
    final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.objectContext.get();
    this.columnInfo = (VoucherBranchColumnInfo) context.columnInfo;
    ProxyState<VoucherBranch> state = new ProxyState<>(this);
    this.proxyState = state;
    state.realm = context.realm;
    state.row = context.row;
    state.acceptDefaultValue = context.acceptDefaultValue;
    state.excludeFields = context.excludeFields;
  }

  /**
   * Each getter first calls checkIfValid on the realm, so reading from a closed realm or from the
   * wrong thread fails there rather than at the native row.
   */
  @Override
  public long realmGet$localId() {
    proxyState.realm.checkIfValid();
    return proxyState.row.getLong(columnInfo.localIdIndex);
  }

  /**
   * This setter never writes the column. localId is set only when the row is created, through the
   * builder in copyOrUpdate or through createRowWithPrimaryKey in insert, and any later change
   * throws.
   */
  @Override
  public void realmSet$localId(long value) {
    if (proxyState.underConstruction) {
      // default value of the primary key is always ignored.
      return;
    }

    // Primary key fields are not allowed to be changed after they have been set.
    throw RealmErrors.createException(proxyState.realm, "Primary key field 'localId' cannot be changed after object was created.");
  }

  @Override
  public long realmGet$id() {
    proxyState.realm.checkIfValid();
    return proxyState.row.getLong(columnInfo.idIndex);
  }

  /**
   * While the object is being built, the value is stored only if the context allows default
   * values, and it goes through the table with the default flag set. Once construction is done,
   * the realm is validated and the row is written directly.
   */
  @Override
  public void realmSet$id(long value) {
    if (proxyState.underConstruction) {
      if (!proxyState.acceptDefaultValue) {
        return;
      }
      // The table-level setLong with the final true marks the write as a default value, which
      // differs from the plain row.setLong used after construction.
      Row row = proxyState.row;
      row.getTable().setLong(columnInfo.idIndex, row.getObjectKey(), value, true);
      return;
    }

    proxyState.realm.checkIfValid();
    proxyState.row.setLong(columnInfo.idIndex, value);
  }

  @Override
  public long realmGet$branchId() {
    proxyState.realm.checkIfValid();
    return proxyState.row.getLong(columnInfo.branchIdIndex);
  }

  /**
   * Follows the same construction rules as realmSet$id, applied to the branchId column.
   */
  @Override
  public void realmSet$branchId(long value) {
    if (proxyState.underConstruction) {
      if (!proxyState.acceptDefaultValue) {
        return;
      }
      Row row = proxyState.row;
      row.getTable().setLong(columnInfo.branchIdIndex, row.getObjectKey(), value, true);
      return;
    }

    proxyState.realm.checkIfValid();
    proxyState.row.setLong(columnInfo.branchIdIndex, value);
  }

  @Override
  public long realmGet$voucherCampaignId() {
    proxyState.realm.checkIfValid();
    return proxyState.row.getLong(columnInfo.voucherCampaignIdIndex);
  }

  /**
   * Follows the same construction rules as realmSet$id, applied to the voucherCampaignId column.
   */
  @Override
  public void realmSet$voucherCampaignId(long value) {
    if (proxyState.underConstruction) {
      if (!proxyState.acceptDefaultValue) {
        return;
      }
      Row row = proxyState.row;
      row.getTable().setLong(columnInfo.voucherCampaignIdIndex, row.getObjectKey(), value, true);
      return;
    }

    proxyState.realm.checkIfValid();
    proxyState.row.setLong(columnInfo.voucherCampaignIdIndex, value);
  }

  @Override
  public String realmGet$branchName() {
    proxyState.realm.checkIfValid();
    return proxyState.row.getString(columnInfo.branchNameIndex);
  }

  /**
   * branchName is the only nullable column, so a null value is stored with setNull in both the
   * construction and the normal path, not passed to setString.
   */
  @Override
  public void realmSet$branchName(String value) {
    if (proxyState.underConstruction) {
      if (!proxyState.acceptDefaultValue) {
        return;
      }
      Row row = proxyState.row;
      if (value == null) {
        row.getTable().setNull(columnInfo.branchNameIndex, row.getObjectKey(), true);
      } else {
        row.getTable().setString(columnInfo.branchNameIndex, row.getObjectKey(), value, true);
      }
      return;
    }

    proxyState.realm.checkIfValid();
    if (value == null) {
      proxyState.row.setNull(columnInfo.branchNameIndex);
    } else {
      proxyState.row.setString(columnInfo.branchNameIndex, value);
    }
  }

  /**
   * The three integer columns are created as required and branchName as optional, matching the
   * null handling in the setters. localId alone is flagged as primary key, and no property is
   * indexed.
   */
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    long[] persistedProperties = new long[5];
    long[] computedProperties = new long[0];
    RealmFieldType integerType = RealmFieldType.INTEGER;
    persistedProperties[0] = Property.nativeCreatePersistedProperty("localId", "", Property.convertFromRealmFieldType(integerType, true), true, false);
    persistedProperties[1] = Property.nativeCreatePersistedProperty("id", "", Property.convertFromRealmFieldType(integerType, true), false, false);
    persistedProperties[2] = Property.nativeCreatePersistedProperty("branchId", "", Property.convertFromRealmFieldType(integerType, true), false, false);
    persistedProperties[3] = Property.nativeCreatePersistedProperty("voucherCampaignId", "", Property.convertFromRealmFieldType(integerType, true), false, false);
    persistedProperties[4] = Property.nativeCreatePersistedProperty("branchName", "", Property.convertFromRealmFieldType(RealmFieldType.STRING, false), false, false);
    // The schema is built with an empty internal name and no embedded flag, and the five
    // properties are attached to it through its native pointer.
    OsObjectSchemaInfo info = new OsObjectSchemaInfo("", "VoucherBranch", false, null);
    OsObjectSchemaInfo.nativeAddProperties(info.nativePtr, persistedProperties, computedProperties);
    return info;
  }

  /**
   * Returns a managed VoucherBranch for object. It returns a proxy from the same realm file
   * unchanged, reuses entries already in cache, overwrites the existing row with the same localId
   * when update is true, and otherwise creates a new row. Every new proxy is recorded in cache so
   * that repeated references map to one managed copy.
   */
  public static VoucherBranch copyOrUpdate(Realm realm, VoucherBranchColumnInfo columnInfo, VoucherBranch object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
    if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
      RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
      if (cachedRealmObject.realmGet$proxyState().realm != null) {
        final BaseRealm otherRealm = cachedRealmObject.realmGet$proxyState().realm;
        // A managed object from another thread cannot be copied, so this check comes before the
        // same-file shortcut.
        if (otherRealm.threadId != realm.threadId) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other" + " threads cannot be copied into this Realm instance.");
        }
        // The same canonical path means the object already lives in this realm file, so no copy is
        // made.
        if (otherRealm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
          return object;
        }
      }
    }
    ThreadLocal objectContextHolder = BaseRealm.objectContext;
    final BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) objectContextHolder.get();
    // Returns the proxy already created for this source object earlier in the same copy operation.
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (VoucherBranch) cachedRealmObject;
    }

    VoucherBranch realmObject = null;
    boolean canUpdate = update;
    // Update mode first looks for a row whose localId matches. If none exists, canUpdate becomes
    // false and the object is inserted as new instead.
    if (canUpdate) {
      Table table = realm.schema.getTable(VoucherBranch.class);
      long pkColumnIndex = columnInfo.localIdIndex;
      long rowIndex = table.findFirstLong(pkColumnIndex, object.realmGet$localId());
      if (rowIndex != Table.NO_MATCH) {
        try {
          UncheckedRow row = table.getUncheckedRow(rowIndex);
          List<String> excludeFields = Collections.emptyList();
          objectContext.realm = realm;
          objectContext.row = row;
          objectContext.columnInfo = columnInfo;
          objectContext.acceptDefaultValue = false;
          objectContext.excludeFields = excludeFields;
          realmObject = new net_teltaza_kiotviet_io_model_VoucherBranchRealmProxy();
          cache.put(object, (RealmObjectProxy) realmObject);
        } finally {
          // The thread-local context is cleared even if proxy construction throws, so the next
          // proxy cannot pick up this row.
          objectContext.clear();
        }
      } else {
        canUpdate = false;
      }
    }

    // In update mode the builder rewrites all five columns of the matched row, including
    // branchName when it is null, and the proxy created above stays bound to that row.
    if (canUpdate) {
      Table table = realm.schema.getTable(VoucherBranch.class);
      OsObjectBuilder builder = new OsObjectBuilder(table, flags);
      builder.addInteger(columnInfo.localIdIndex, object.realmGet$localId());
      builder.addInteger(columnInfo.idIndex, object.realmGet$id());
      builder.addInteger(columnInfo.branchIdIndex, object.realmGet$branchId());
      builder.addInteger(columnInfo.voucherCampaignIdIndex, object.realmGet$voucherCampaignId());
      builder.addString(columnInfo.branchNameIndex, object.realmGet$branchName());
      builder.updateExistingTopLevelObject();
    } else {
      // Checks the cache again before building a new row for the source object.
      RealmObjectProxy cachedCopy = cache.get(object);
      if (cachedCopy != null) {
        realmObject = (VoucherBranch) cachedCopy;
      } else {
        Table table = realm.schema.getTable(VoucherBranch.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.localIdIndex, object.realmGet$localId());
        builder.addInteger(columnInfo.idIndex, object.realmGet$id());
        builder.addInteger(columnInfo.branchIdIndex, object.realmGet$branchId());
        builder.addInteger(columnInfo.voucherCampaignIdIndex, object.realmGet$voucherCampaignId());
        builder.addString(columnInfo.branchNameIndex, object.realmGet$branchName());
        UncheckedRow row = builder.createNewObject();
        // The row comes from the builder, while the column info comes from the schema's own column
        // indices rather than the columnInfo argument.
        final BaseRealm.RealmObjectContext newObjectContext = (BaseRealm.RealmObjectContext) objectContextHolder.get();
        RealmSchema schema = realm.schema;
        schema.checkIndices();
        ColumnInfo rowColumnInfo = schema.columnIndices.getColumnInfo(VoucherBranch.class);
        List<String> excludeFields = Collections.emptyList();
        newObjectContext.realm = realm;
        newObjectContext.row = row;
        newObjectContext.columnInfo = rowColumnInfo;
        newObjectContext.acceptDefaultValue = false;
        newObjectContext.excludeFields = excludeFields;
        realmObject = new net_teltaza_kiotviet_io_model_VoucherBranchRealmProxy();
        // The context is cleared as soon as the proxy is constructed and before the cache is
        // updated; unlike the update branch, no finally block guards this step.
        newObjectContext.clear();
        cache.put(object, (RealmObjectProxy) realmObject);
      }
    }
    return realmObject;
  }

  /**
   * Copies a managed VoucherBranch into a plain object. It returns null past maxDepth or for a
   * null input. For example, with a copy cached at minDepth 2, a call at depth 3 returns that copy
   * as is, while a call at depth 1 refills the same copy and lowers minDepth to 1.
   */
  public static VoucherBranch createDetachedCopy(VoucherBranch realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
    if (currentDepth <= maxDepth && realmObject != null) {
      RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
      VoucherBranch unmanagedObject;
      if (cachedObject == null) {
        unmanagedObject = new VoucherBranch();
        cache.put(realmObject, new RealmObjectProxy.CacheData<>(currentDepth, unmanagedObject));
      } else {
        // Reuse the copy already made at the same or a shallower depth.
        if (currentDepth >= cachedObject.minDepth) {
          return (VoucherBranch) cachedObject.object;
        }
        unmanagedObject = (VoucherBranch) cachedObject.object;
        cachedObject.minDepth = currentDepth;
      }
      Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().realm;
      // All five fields are copied with no nested objects, so the copy is complete at any depth
      // that reaches this point.
      unmanagedObject.realmSet$localId(realmObject.realmGet$localId());
      unmanagedObject.realmSet$id(realmObject.realmGet$id());
      unmanagedObject.realmSet$branchId(realmObject.realmGet$branchId());
      unmanagedObject.realmSet$voucherCampaignId(realmObject.realmGet$voucherCampaignId());
      unmanagedObject.realmSet$branchName(realmObject.realmGet$branchName());
      return unmanagedObject;
    }
    return null;
  }

  /**
   * Writes one object through the native table API and returns its object key. A managed object
   * from the same realm file is not copied; its key is returned instead. A localId that already
   * exists makes this method throw a duplicate primary key exception instead of overwriting the
   * row.
   */
  public static long insert(Realm realm, VoucherBranch object, Map<RealmModel,Long> cache) {
    if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
      RealmObjectProxy proxy = (RealmObjectProxy) object;
      if (proxy.realmGet$proxyState().realm != null && proxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
        return proxy.realmGet$proxyState().row.getObjectKey();
      }
    }
    Table table = realm.schema.getTable(VoucherBranch.class);
    long tableNativePtr = table.nativeTableRefPtr;
    RealmSchema schema = realm.schema;
    // checkIndices runs before the column info is read from the schema, which is then cast to
    // VoucherBranchColumnInfo.
    schema.checkIndices();
    VoucherBranchColumnInfo columnInfo = (VoucherBranchColumnInfo) schema.columnIndices.getColumnInfo(VoucherBranch.class);
    long pkColumnIndex = columnInfo.localIdIndex;
    Long primaryKeyValue = object.realmGet$localId();
    long rowIndex = Table.NO_MATCH;
    if (primaryKeyValue != null) {
      rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$localId());
    }
    // A missing key creates a new row that already holds the primary key; any match is treated as
    // a duplicate.
    if (rowIndex == Table.NO_MATCH) {
      rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$localId());
    } else {
      Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
    }
    // The key is cached before the other columns are written, so callers can map this object to
    // its row.
    cache.put(object, rowIndex);
    Table.nativeSetLong(tableNativePtr, columnInfo.idIndex, rowIndex, object.realmGet$id(), false);
    Table.nativeSetLong(tableNativePtr, columnInfo.branchIdIndex, rowIndex, object.realmGet$branchId(), false);
    Table.nativeSetLong(tableNativePtr, columnInfo.voucherCampaignIdIndex, rowIndex, object.realmGet$voucherCampaignId(), false);
    // A null branchName is simply not written here, because the row was just created by this call.
    String realmGet$branchName = object.realmGet$branchName();
    if (realmGet$branchName != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.branchNameIndex, rowIndex, realmGet$branchName, false);
    }
    return rowIndex;
  }

  /**
   * Bulk form of insert: the table and column info are resolved once, and objects already in cache
   * are skipped, so each object appears at most once in one call. Same-file managed objects only
   * record their existing key, and a duplicate localId throws partway through, after earlier
   * objects have already been written.
   */
  public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
    Table table = realm.schema.getTable(VoucherBranch.class);
    long tableNativePtr = table.nativeTableRefPtr;
    RealmSchema schema = realm.schema;
    schema.checkIndices();
    VoucherBranchColumnInfo columnInfo = (VoucherBranchColumnInfo) schema.columnIndices.getColumnInfo(VoucherBranch.class);
    long pkColumnIndex = columnInfo.localIdIndex;
    VoucherBranch object = null;
    while (objects.hasNext()) {
      object = (VoucherBranch) objects.next();
      if(!cache.containsKey(object)) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
          RealmObjectProxy proxy = (RealmObjectProxy) object;
          if (proxy.realmGet$proxyState().realm != null && proxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
            cache.put(object, proxy.realmGet$proxyState().row.getObjectKey());
            continue;
          }
        }
        Long primaryKeyValue = object.realmGet$localId();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
          rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$localId());
        }
        if (rowIndex == Table.NO_MATCH) {
          rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$localId());
        } else {
          Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.idIndex, rowIndex, object.realmGet$id(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.branchIdIndex, rowIndex, object.realmGet$branchId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.voucherCampaignIdIndex, rowIndex, object.realmGet$voucherCampaignId(), false);
        String realmGet$branchName = object.realmGet$branchName();
        if (realmGet$branchName != null) {
          Table.nativeSetString(tableNativePtr, columnInfo.branchNameIndex, rowIndex, realmGet$branchName, false);
        }
      }
    }
  }

  /**
   * Same as insert, except that an existing row with the same localId is reused and all its
   * columns are overwritten instead of raising a duplicate error.
   */
  public static long insertOrUpdate(Realm realm, VoucherBranch object, Map<RealmModel,Long> cache) {
    if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
      RealmObjectProxy proxy = (RealmObjectProxy) object;
      if (proxy.realmGet$proxyState().realm != null && proxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
        return proxy.realmGet$proxyState().row.getObjectKey();
      }
    }
    Table table = realm.schema.getTable(VoucherBranch.class);
    long tableNativePtr = table.nativeTableRefPtr;
    RealmSchema schema = realm.schema;
    schema.checkIndices();
    VoucherBranchColumnInfo columnInfo = (VoucherBranchColumnInfo) schema.columnIndices.getColumnInfo(VoucherBranch.class);
    long pkColumnIndex = columnInfo.localIdIndex;
    Long primaryKeyValue = object.realmGet$localId();
    long rowIndex = Table.NO_MATCH;
    if (primaryKeyValue != null) {
      rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$localId());
    }
    // A new row is created only when no row has this localId; otherwise the matched row is updated
    // in place.
    if (rowIndex == Table.NO_MATCH) {
      rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$localId());
    }
    cache.put(object, rowIndex);
    Table.nativeSetLong(tableNativePtr, columnInfo.idIndex, rowIndex, object.realmGet$id(), false);
    Table.nativeSetLong(tableNativePtr, columnInfo.branchIdIndex, rowIndex, object.realmGet$branchId(), false);
    Table.nativeSetLong(tableNativePtr, columnInfo.voucherCampaignIdIndex, rowIndex, object.realmGet$voucherCampaignId(), false);
    // An existing row may hold an old name, so a null branchName is written explicitly as null;
    // insert does not need this because its row is always new.
    String realmGet$branchName = object.realmGet$branchName();
    if (realmGet$branchName != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.branchNameIndex, rowIndex, realmGet$branchName, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.branchNameIndex, rowIndex, false);
    }
    return rowIndex;
  }

  /**
   * Bulk form of insertOrUpdate with the lookups resolved once. Objects already in cache are
   * skipped, and each remaining object either updates the row with its localId or creates a new
   * one.
   */
  public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
    Table table = realm.schema.getTable(VoucherBranch.class);
    long tableNativePtr = table.nativeTableRefPtr;
    RealmSchema schema = realm.schema;
    schema.checkIndices();
    VoucherBranchColumnInfo columnInfo = (VoucherBranchColumnInfo) schema.columnIndices.getColumnInfo(VoucherBranch.class);
    long pkColumnIndex = columnInfo.localIdIndex;
    VoucherBranch object = null;
    while (objects.hasNext()) {
      object = (VoucherBranch) objects.next();
      if(!cache.containsKey(object)) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
          RealmObjectProxy proxy = (RealmObjectProxy) object;
          if (proxy.realmGet$proxyState().realm != null && proxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
            cache.put(object, proxy.realmGet$proxyState().row.getObjectKey());
            continue;
          }
        }
        Long primaryKeyValue = object.realmGet$localId();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
          rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$localId());
        }
        if (rowIndex == Table.NO_MATCH) {
          rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$localId());
        }
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.idIndex, rowIndex, object.realmGet$id(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.branchIdIndex, rowIndex, object.realmGet$branchId(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.voucherCampaignIdIndex, rowIndex, object.realmGet$voucherCampaignId(), false);
        String realmGet$branchName = object.realmGet$branchName();
        if (realmGet$branchName != null) {
          Table.nativeSetString(tableNativePtr, columnInfo.branchNameIndex, rowIndex, realmGet$branchName, false);
        } else {
          Table.nativeSetNull(tableNativePtr, columnInfo.branchNameIndex, rowIndex, false);
        }
      }
    }
  }

  /**
   * A proxy whose row or realm is no longer valid prints a fixed marker instead of reading
   * columns; otherwise every field is read through the getters, and a null branchName is printed
   * as the text "null".
   */
  @Override
  public String toString() {
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = StringBuilderFactory.create("VoucherBranch = proxy[", "{localId:");
    stringBuilder.append(realmGet$localId());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{id:");
    stringBuilder.append(realmGet$id());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{branchId:");
    stringBuilder.append(realmGet$branchId());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{voucherCampaignId:");
    stringBuilder.append(realmGet$voucherCampaignId());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{branchName:");
    return ObjectToStringHelper.concat(stringBuilder, realmGet$branchName() != null ? realmGet$branchName() : "null", "}", "]");
  }

  @Override
  public ProxyState<?> realmGet$proxyState() {
    return proxyState;
  }

  /**
   * Two proxies are equal only if they are both this proxy class and share the realm file path,
   * frozen state, realm version, table name and object key. Field values are never compared, so
   * two rows with the same data stay unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    net_teltaza_kiotviet_io_model_VoucherBranchRealmProxy aVoucherBranch = (net_teltaza_kiotviet_io_model_VoucherBranchRealmProxy)o;

    BaseRealm realm = proxyState.realm;
    BaseRealm otherRealm = aVoucherBranch.proxyState.realm;
    String path = realm.configuration.canonicalPath;
    String otherPath = otherRealm.configuration.canonicalPath;
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
    if (realm.isFrozen() != otherRealm.isFrozen()) return false;
    // Matching version IDs keep a proxy from one snapshot from equalling one from a different
    // version of the same file.
    if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) return false;

    String tableName = proxyState.row.getTable().getName();
    String otherTableName = aVoucherBranch.proxyState.row.getTable().getName();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    if (proxyState.row.getObjectKey() != aVoucherBranch.proxyState.row.getObjectKey()) return false;

    return true;
  }

  /**
   * Hashes only the realm path, table name and object key, a subset of what equals checks, so
   * proxies that are equal always get the same hash. The 17/31 multipliers mix the three parts in
   * order.
   */
  @Override
  public int hashCode() {
    BaseRealm realm = proxyState.realm;
    String realmName = realm.configuration.canonicalPath;
    String tableName = proxyState.row.getTable().getName();
    long rowIndex = proxyState.row.getObjectKey();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // Folds the 64-bit key into an int. For example, key 0x100000002 XOR 0x1 gives 0x100000003,
    // and the int cast keeps 3.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }
}
