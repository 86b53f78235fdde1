/* Stand-in for the native core under Realm Java 10.x (io.realm), in memory: see README. The store of one configuration. */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.Ignore;
import io.realm.internal.Table;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

/**
 * All Realm instances of one configuration share one store, on every thread. A managed object is the stored instance
 * itself (no proxy), so a model's plain setters write straight into the store; listeners find what changed by comparing
 * field snapshots after each commit. One write lock per store stands for Realm's write transaction.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Schema> SCHEMAS = new ConcurrentHashMap<>();
    /** Moves on every change in any store: live results run their query again when it has moved. */
    static final AtomicLong VERSION = new AtomicLong();
    private static final Object DELETED = new Object();

    final ReentrantLock writeLock = new ReentrantLock();
    /** The open Realm of each thread (Realm caches one instance per thread and configuration). */
    final ThreadLocal<Realm> local = new ThreadLocal<>();
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final Map<Class<?>, Map<Object, RealmObject>> keys = new HashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Long, RealmObject> byKey = new HashMap<>();
    private final Map<Class<?>, StoreTable> tablesOf = new HashMap<>();
    private long lastKey;

    /** This thread's open instance, if any. */
    Realm open() {
        Realm realm = local.get();
        return realm == null || realm.isClosed() ? null : realm;
    }

    static synchronized RealmStore of(RealmConfiguration configuration) {
        return STORES.computeIfAbsent(configuration.name, name -> new RealmStore());
    }

    static void touch() {
        VERSION.incrementAndGet();
    }

    void checkWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    synchronized List<RealmObject> rows(Class<?> cls) {
        List<RealmObject> table = tables.get(cls);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    synchronized List<RealmObject> allRows() {
        List<RealmObject> all = new ArrayList<>();
        tables.values().forEach(all::addAll);
        return all;
    }

    synchronized boolean isEmpty() {
        return tables.values().stream().allMatch(List::isEmpty);
    }

    private RealmObject find(Schema s, Object key) {
        Map<Object, RealmObject> index = keys.get(s.cls);
        RealmObject found = index == null ? null : index.get(key);
        return found == null || found.realmDeleted ? null : found;
    }

    private void add(RealmObject o) {
        o.realmStore = this;
        o.realmKey = ++lastKey;
        byKey.put(o.realmKey, o);
        tables.computeIfAbsent(o.getClass(), c -> new ArrayList<>()).add(o);
        Schema s = schema(o.getClass());
        if (s.pk != null) {
            keys.computeIfAbsent(s.cls, c -> new HashMap<>()).put(Schema.key(get(s.pk, o)), o);
        }
        touch();
    }

    /** createObject: a new managed object, its primary key set to {@code key} when {@code withKey}. */
    @SuppressWarnings("unchecked")
    synchronized <E> E create(Class<E> cls, boolean withKey, Object key) {
        Schema s = schema(cls);
        RealmObject o = (RealmObject) newInstance(cls);
        if (withKey && s.pk == null) {
            throw new IllegalArgumentException(cls.getSimpleName() + " has no primary key");
        }
        // When a class has a primary key but no key is given, the object keeps its field's default
        // key here, where Realm's createObject(Class) throws RealmException for a class with a
        // primary key.
        if (s.pk != null) {
            if (withKey) {
                set(s.pk, o, convert(s.pk.getType(), key));
            }
            if (find(s, Schema.key(get(s.pk, o))) != null) {
                throw duplicate(get(s.pk, o));
            }
        }
        add(o);
        fill(o, o, true, new IdentityHashMap<>());
        return (E) o;
    }

    /** copyToRealm(OrUpdate) and insert(OrUpdate): the managed object for {@code src}, links and lists copied in too. */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyIn(E src, boolean update, Map<Object, Object> done) {
        // A null src gives null here with no error, where Realm's copyToRealm and insert reject a
        // null object with IllegalArgumentException.
        if (src == null || src instanceof RealmObject && ((RealmObject) src).realmStore == this) {
            return src;
        }
        Object copied = done.get(src);
        if (copied != null) {
            return (E) copied;
        }
        Schema s = schema(src.getClass());
        RealmObject target = s.pk == null ? null : find(s, Schema.key(get(s.pk, src)));
        if (target != null && !update) {
            throw duplicate(get(s.pk, src));
        }
        if (target == null) {
            target = (RealmObject) newInstance(src.getClass());
            if (s.pk != null) {
                set(s.pk, target, get(s.pk, src));
            }
            add(target);
        }
        done.put(src, target);
        fill(target, src, update, done);
        return (E) target;
    }

    /** Copies src's fields into the managed target; links and list elements are copied in, lists become managed. */
    @SuppressWarnings("unchecked")
    private void fill(RealmObject target, Object src, boolean update, Map<Object, Object> done) {
        Schema s = schema(target.getClass());
        for (int i = 0; i < s.fields.size(); i++) {
            Field f = s.fields.get(i);
            Object v = get(f, src);
            int kind = s.kinds.get(i);
            if (kind == Schema.LINK) {
                v = copyIn(v, update, done);
            } else if (kind != Schema.VALUE) {
                List<Object> items = new ArrayList<>();
                if (v != null) {
                    for (Object e : (List<Object>) v) {
                        items.add(kind == Schema.MODELS ? copyIn(e, update, done) : e);
                    }
                }
                Object old = get(f, target);
                RealmList<Object> list = old instanceof RealmList && ((RealmList<?>) old).owner == target
                        ? (RealmList<Object>) old : new RealmList<>();
                list.owner = target;
                list.replace(items);
                v = list;
            }
            set(f, target, v);
        }
    }

    /**
     * At the end of a write: links and lists that plain setters gave to managed objects are copied in, as Realm's
     * accessors would have done (upsert by primary key).
     */
    synchronized void adoptAll() {
        Map<Object, Object> done = new IdentityHashMap<>();
        for (RealmObject o : allRows()) {
            if (schema(o.getClass()).links && !adopted(o)) {
                fill(o, o, true, done);
            }
        }
    }

    private boolean adopted(RealmObject o) {
        Schema s = schema(o.getClass());
        for (int i = 0; i < s.fields.size(); i++) {
            Object v = get(s.fields.get(i), o);
            int kind = s.kinds.get(i);
            if (kind == Schema.LINK && v != null && ((RealmObject) v).realmStore != this
                    || kind >= Schema.MODELS && !(v instanceof RealmList && ((RealmList<?>) v).owner == o)) {
                return false;
            }
            for (Object e : kind == Schema.MODELS ? (List<?>) v : Collections.emptyList()) {
                if (((RealmObject) e).realmStore != this) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Deletes the managed objects among objs and takes them out of every link and list. */
    synchronized void delete(Collection<?> objs) {
        boolean any = false;
        for (Object o : objs) {
            if (o instanceof RealmObject && ((RealmObject) o).realmStore == this && !((RealmObject) o).realmDeleted) {
                RealmObject r = (RealmObject) o;
                r.realmDeleted = true;
                byKey.remove(r.realmKey);
                any = true;
                Schema s = schema(r.getClass());
                if (s.pk != null) {
                    keys.get(s.cls).remove(Schema.key(get(s.pk, r)), r);
                }
            }
        }
        if (!any) {
            return;
        }
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            table.getValue().removeIf(r -> r.realmDeleted);
            Schema s = schema(table.getKey());
            for (RealmObject r : s.links ? table.getValue() : Collections.<RealmObject>emptyList()) {
                for (int i = 0; i < s.fields.size(); i++) {
                    Object v = get(s.fields.get(i), r);
                    if (s.kinds.get(i) == Schema.LINK && v instanceof RealmObject && ((RealmObject) v).realmDeleted) {
                        set(s.fields.get(i), r, null);
                    } else if (s.kinds.get(i) == Schema.MODELS && v instanceof RealmList) {
                        ((RealmList<?>) v).removeIf(e -> e instanceof RealmObject && ((RealmObject) e).realmDeleted);
                    }
                }
            }
        }
        touch();
    }

    /** copyFromRealm: a deep, detached copy; cycles come back as cycles. */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyOut(E o, Map<Object, Object> done) {
        if (!(o instanceof RealmObject)) {
            return o;
        }
        Object copied = done.get(o);
        if (copied != null) {
            return (E) copied;
        }
        Schema s = schema(o.getClass());
        Object copy = newInstance(o.getClass());
        done.put(o, copy);
        for (int i = 0; i < s.fields.size(); i++) {
            Object v = get(s.fields.get(i), o);
            if (v instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object e : (List<Object>) v) {
                    list.add(copyOut(e, done));
                }
                v = list;
            } else {
                v = copyOut(v, done);
            }
            set(s.fields.get(i), copy, v);
        }
        return (E) copy;
    }

    // ---- the tables of the classes with a generated proxy: rows are stored instances, addressed by object key

    synchronized RealmObject holder(long objectKey) {
        return byKey.get(objectKey);
    }

    synchronized Table table(Class<?> cls) {
        return tablesOf.computeIfAbsent(cls, StoreTable::new);
    }

    /** A proxied class's stored instances; a column key is the place of its field in the proxy's expected schema. */
    final class StoreTable extends Table {
        private final Class<?> cls;
        private final Field[] columns;

        StoreTable(Class<?> cls) {
            this.cls = cls;
            Schema s = schema(cls);
            columns = RealmConfiguration.DEFAULT_MODULE_MEDIATOR.getExpectedObjectSchemaInfoMap().get(cls)
                    .getPropertyNames().stream().map(s::field).toArray(Field[]::new);
        }

        RealmObject holder(long objectKey) {
            return RealmStore.this.holder(objectKey);
        }

        private RealmObject row(long objectKey) {
            RealmObject o = holder(objectKey);
            if (o == null) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            }
            return o;
        }

        @Override
        public String getName() {
            return "class_" + cls.getSimpleName();
        }

        @Override
        public Object get(long columnKey, long objectKey) {
            return RealmStore.get(columns[(int) columnKey], row(objectKey));
        }

        @Override
        public void set(long columnKey, long objectKey, Object value) {
            checkWrite();
            Field f = columns[(int) columnKey];
            // Any column is written here, the primary key too, where Realm's accessors throw on
            // changing the primary key of a managed object.
            RealmStore.set(f, row(objectKey), convert(f.getType(), value));
        }

        @Override
        public long findFirst(long columnKey, Object value) {
            for (RealmObject o : rows(cls)) {
                if (Objects.equals(Schema.key(RealmStore.get(columns[(int) columnKey], o)), Schema.key(value))) {
                    return o.realmKey;
                }
            }
            return NO_MATCH;
        }

        @Override
        public long put(Map<Long, Object> values, boolean update) {
            checkWrite();
            synchronized (RealmStore.this) {
                Schema s = schema(cls);
                Object key = null;
                for (Map.Entry<Long, Object> e : values.entrySet()) {
                    key = columns[e.getKey().intValue()] == s.pk ? e.getValue() : key;
                }
                RealmObject target = find(s, Schema.key(key));
                if (target != null && !update) {
                    throw duplicate(key);
                }
                if (target == null) {
                    target = (RealmObject) newInstance(cls);
                    RealmStore.set(s.pk, target, convert(s.pk.getType(), key));
                    add(target);
                }
                for (Map.Entry<Long, Object> e : values.entrySet()) {
                    Field f = columns[e.getKey().intValue()];
                    RealmStore.set(f, target, convert(f.getType(), e.getValue()));
                }
                return target.realmKey;
            }
        }
    }

    // ---- change listeners: delivered on the main looper after a write ends, by comparing snapshots

    private static final class Listener {
        final Realm realm;
        final Object target;
        final Object callback;
        Object snapshot;
        volatile boolean active = true;

        Listener(Realm realm, Object target, Object callback) {
            this.realm = realm;
            this.target = target;
            this.callback = callback;
        }
    }

    void listen(Realm realm, Object target, Object callback) {
        Listener l = new Listener(realm, target, callback);
        l.snapshot = snapshotOf(target);
        listeners.add(l);
    }

    /** Removes target's listener callback, or all of target's listeners when callback is null. */
    void unlisten(Object target, Object callback) {
        for (Listener l : listeners) {
            if (l.target == target && (callback == null || l.callback == callback)) {
                l.active = false;
                listeners.remove(l);
            }
        }
    }

    void unlistenRealm(Realm realm) {
        for (Listener l : listeners) {
            if (l.realm == realm) {
                l.active = false;
                listeners.remove(l);
            }
        }
    }

    /** A write ended: live results move on, and listeners hear of it on the main looper. */
    void changed() {
        touch();
        if (!listeners.isEmpty()) {
            // Every listener is served on the main looper, whichever thread registered it, where
            // Realm notifies each Realm instance on its own looper thread.
            new Handler(Looper.getMainLooper()).post(this::deliver);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver() {
        for (Listener l : listeners) { // a copy: callbacks may remove and add listeners
            if (!l.active || l.realm != null && l.realm.isClosed()) {
                continue;
            }
            Object before = l.snapshot;
            Object now = snapshotOf(l.target);
            if (same(before, now)) {
                continue;
            }
            l.snapshot = now;
            if (l.callback instanceof RealmObjectChangeListener) {
                ((RealmObjectChangeListener) l.callback).onChange((RealmModel) l.target, changes(l.target, before, now));
            } else {
                ((RealmChangeListener) l.callback).onChange(l.target);
            }
        }
    }

    private static Object snapshotOf(Object target) {
        if (target instanceof RealmResults) {
            List<Object> rows = new ArrayList<>();
            for (Object e : ((RealmResults<?>) target).current()) {
                rows.add(new Object[] {e, snapshotOf(e)});
            }
            return rows;
        }
        if (target instanceof RealmObject) {
            RealmObject stored = ((RealmObject) target).stored();
            return stored == null || stored.realmDeleted ? DELETED : deepSnapshot(stored, LINK_DEPTH);
        }
        return VERSION.get(); // a Realm: any write
    }

    /** How deep a change in linked objects counts as a change of the object, as Realm's object notifications do. */
    private static final int LINK_DEPTH = 3;

    /** The object's fields, each linked object (alone or in a list) with its own fields, down to the depth. */
    private static Object[] deepSnapshot(Object target, int depth) {
        Object[] values = schema(target.getClass()).snapshot(target);
        for (int i = 0; depth > 0 && i < values.length; i++) {
            values[i] = linked(values[i], depth - 1);
        }
        return values;
    }

    private static Object linked(Object value, int depth) {
        if (value instanceof RealmObject) {
            RealmObject stored = ((RealmObject) value).stored();
            return new Object[] {value, stored == null || stored.realmDeleted ? DELETED : deepSnapshot(stored, depth)};
        }
        if (value instanceof List) {
            List<Object> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(linked(item, depth));
            }
            return items;
        }
        return value;
    }

    private static ObjectChangeSet changes(Object target, Object before, Object now) {
        List<String> changed = new ArrayList<>();
        if (now != DELETED && before instanceof Object[]) {
            Schema s = schema(target.getClass());
            for (int i = 0; i < s.fields.size(); i++) {
                if (!same(((Object[]) before)[i], ((Object[]) now)[i])) {
                    changed.add(s.fields.get(i).getName());
                }
            }
        }
        String[] fields = changed.toArray(new String[0]);
        boolean deleted = now == DELETED;
        return new ObjectChangeSet() {
            @Override
            public boolean isDeleted() {
                return deleted;
            }

            @Override
            public String[] getChangedFields() {
                return fields.clone();
            }

            @Override
            public boolean isFieldChanged(String fieldName) {
                return changed.contains(fieldName);
            }
        };
    }

    /** Snapshot equality: models by identity, lists and arrays element by element, values by equals. */
    private static boolean same(Object a, Object b) {
        if (a instanceof RealmModel || b instanceof RealmModel) {
            return a == b;
        }
        if (a instanceof Object[] && b instanceof Object[]) {
            return same(Arrays.asList((Object[]) a), Arrays.asList((Object[]) b));
        }
        if (a instanceof List && b instanceof List) {
            List<?> x = (List<?>) a;
            List<?> y = (List<?>) b;
            if (x.size() != y.size()) {
                return false;
            }
            for (int i = 0; i < x.size(); i++) {
                if (!same(x.get(i), y.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return Objects.deepEquals(a, b);
    }

    // ---- schema: the stored fields of a model class, found by reflection

    static Schema schema(Class<?> cls) {
        return SCHEMAS.computeIfAbsent(cls, Schema::new);
    }

    static final class Schema {
        static final int VALUE = 0, LINK = 1, MODELS = 2, VALUES = 3;
        final Class<?> cls;
        final List<Field> fields = new ArrayList<>();
        final List<Integer> kinds = new ArrayList<>();
        private final Map<String, Field> byName = new HashMap<>();
        Field pk;
        boolean links;

        /** The declared non-static, non-transient, non-@Ignore fields of a storable type, up to RealmObject. */
        Schema(Class<?> cls) {
            this.cls = cls;
            for (Class<?> c = cls; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int kind = kindOf(f);
                    if (kind < 0 || Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())
                            || f.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                    kinds.add(kind);
                    byName.putIfAbsent(f.getName(), f);
                    links |= kind == LINK || kind == MODELS;
                    if (f.isAnnotationPresent(PrimaryKey.class)) {
                        pk = f;
                    }
                }
            }
        }

        private static int kindOf(Field f) {
            Class<?> t = f.getType();
            if (RealmModel.class.isAssignableFrom(t)) {
                return LINK;
            }
            if (t == RealmList.class) {
                Type e = f.getGenericType() instanceof ParameterizedType
                        ? ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0] : Object.class;
                if (e instanceof WildcardType) {
                    e = ((WildcardType) e).getUpperBounds()[0];
                }
                return e instanceof Class && RealmModel.class.isAssignableFrom((Class<?>) e) ? MODELS : VALUES;
            }
            boolean value = t.isPrimitive() || t == String.class || t == Boolean.class || t == Date.class
                    || t == byte[].class || Number.class.isAssignableFrom(t);
            // Field types outside this set, such as ObjectId, UUID, RealmSet or RealmDictionary,
            // which Realm stores, are left out of the schema here, so they are not copied,
            // snapshotted or found by name.
            return value ? VALUE : -1;
        }

        Field field(String name) {
            Field f = byName.get(name);
            if (f == null) {
                throw new IllegalArgumentException("Field '" + name + "' does not exist in " + cls.getSimpleName());
            }
            return f;
        }

        Object[] snapshot(Object o) {
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                Object v = get(fields.get(i), o);
                values[i] = v instanceof List ? new ArrayList<>((List<?>) v) : v instanceof byte[] ? ((byte[]) v).clone() : v;
            }
            return values;
        }

        static Object key(Object v) {
            return v instanceof Number ? (Object) ((Number) v).longValue() : v;
        }
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object convert(Class<?> type, Object v) {
        if (v instanceof Number && (type == int.class || type == Integer.class)) {
            return ((Number) v).intValue();
        }
        return v instanceof Number && (type == long.class || type == Long.class) ? (Object) ((Number) v).longValue() : v;
    }

    private static Object newInstance(Class<?> cls) {
        try {
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + cls.getName(), e);
        }
    }

    private static RealmPrimaryKeyConstraintException duplicate(Object key) {
        return new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key + " .");
    }
}
