/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A query over a table, a list or results. Conditions are joined by AND; or() starts an alternative, AND binding
 * tighter (as in Realm); beginGroup()/endGroup() bracket. Case.INSENSITIVE folds both sides with Locale.ROOT.
 */
public class RealmQuery<E> {
    final Realm realm;
    final RealmStore store;
    final Class<E> clazz;
    final Supplier<List<?>> source;
    /** Open groups, innermost first; a group is a list of alternatives, each a list of conditions. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private Comparator<Object> order;

    public RealmQuery(Realm realm, Class<E> clazz) {
        this(realm, realm.store, clazz, () -> realm.store.rows(clazz));
    }

    RealmQuery(Realm realm, RealmStore store, Class<E> clazz, Supplier<List<?>> source) {
        this.realm = realm;
        this.store = store;
        this.clazz = clazz;
        this.source = source;
        beginGroup();
    }

    static Object value(Object o, String field) {
        return RealmStore.get(RealmStore.schema(o.getClass()).field(field), o);
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private RealmQuery<E> test(String field, Predicate<Object> onValue) {
        if (clazz != null) {
            // With a null clazz the field name goes unchecked here, so an unknown name fails only
            // when a row is tested, and never on an empty source; Realm throws
            // IllegalArgumentException for an unknown field name as soon as the condition is
            // added.
            RealmStore.schema(clazz).field(field);
        }
        return add(o -> onValue.test(value(o, field)));
    }

    private static String fold(Object v, Case casing) {
        // Case.INSENSITIVE folds every character here, while Realm documents case-insensitive
        // matching as working for Latin-1 characters only.
        return v == null ? null : casing == Case.INSENSITIVE ? v.toString().toLowerCase(Locale.ROOT) : v.toString();
    }

    private static boolean integral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (integral(a) && integral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            double x = ((Number) a).doubleValue();
            double y = ((Number) b).doubleValue();
            return x < y ? -1 : x > y ? 1 : 0;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static boolean same(Object a, Object b) {
        return a instanceof Number && b instanceof Number ? compare(a, b) == 0 : Objects.equals(a, b);
    }

    // ---- conditions

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        String v = fold(value, casing);
        return test(fieldName, x -> Objects.equals(fold(x, casing), v));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return test(fieldName, x -> same(x, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return test(fieldName, x -> same(x, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return test(fieldName, x -> same(x, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return notEqualTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value, Case casing) {
        String v = fold(value, casing);
        return test(fieldName, x -> !Objects.equals(fold(x, casing), v));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return test(fieldName, x -> !same(x, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return test(fieldName, x -> !same(x, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return test(fieldName, x -> !same(x, value));
    }

    public RealmQuery<E> in(String fieldName, Long[] values) {
        return test(fieldName, x -> Arrays.stream(values).anyMatch(v -> same(x, v)));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        Set<String> set = new HashSet<>(Arrays.asList(values));
        return test(fieldName, set::contains);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        String v = fold(value, casing);
        return test(fieldName, x -> x != null && fold(x, casing).contains(v));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return beginsWith(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) {
        String v = fold(value, casing);
        return test(fieldName, x -> x != null && fold(x, casing).startsWith(v));
    }

    private RealmQuery<E> range(String fieldName, Number value, int sign, boolean orEqual) {
        return test(fieldName, x -> {
            int c = x == null ? 0 : compare(x, value);
            return x != null && (c == sign || orEqual && c == 0);
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return range(fieldName, value, 1, false);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return range(fieldName, value, 1, false);
    }

    public RealmQuery<E> greaterThan(String fieldName, double value) {
        return range(fieldName, value, 1, false);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return range(fieldName, value, 1, true);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return range(fieldName, value, 1, true);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, double value) {
        return range(fieldName, value, 1, true);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return range(fieldName, value, -1, false);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return range(fieldName, value, -1, false);
    }

    public RealmQuery<E> lessThan(String fieldName, double value) {
        return range(fieldName, value, -1, false);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, int value) {
        return range(fieldName, value, -1, true);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return range(fieldName, value, -1, true);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, double value) {
        return range(fieldName, value, -1, true);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return test(fieldName, Objects::isNull);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return test(fieldName, Objects::nonNull);
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        return add(matcher(groups.pop()));
    }

    /** A fixed copy of a group: true when one of its non-empty alternatives holds in full (no conditions: true). */
    private static Predicate<Object> matcher(List<List<Predicate<Object>>> group) {
        List<List<Predicate<Object>>> alternatives = new ArrayList<>();
        for (List<Predicate<Object>> conditions : group) {
            if (!conditions.isEmpty()) {
                alternatives.add(new ArrayList<>(conditions));
            }
        }
        return o -> alternatives.isEmpty() || alternatives.stream().anyMatch(all -> all.stream().allMatch(c -> c.test(o)));
    }

    // ---- sorting and results

    static Comparator<Object> by(String fieldName, Sort sortOrder) {
        Comparator<Object> c = (a, b) -> {
            Object x = value(a, fieldName);
            Object y = value(b, fieldName);
            return x == null ? (y == null ? 0 : -1) : y == null ? 1 : compare(x, y);
        };
        return sortOrder == Sort.DESCENDING ? c.reversed() : c;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        order = by(fieldName, sortOrder);
        return this;
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        order = by(fieldName1, sortOrder1).thenComparing(by(fieldName2, sortOrder2));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, matcher(groups.peekLast()), order);
    }

    public E findFirst() {
        List<E> all = findAll().current();
        return all.isEmpty() ? null : managed(all.get(0));
    }

    /** What the app is given for a stored instance (see Realm.managed). */
    E managed(E stored) {
        return realm == null ? stored : realm.managed(stored);
    }

    public long count() {
        return findAll().size();
    }

    /** Whether fieldName holds whole numbers (sum, max and min answer a Long then, else a Double). */
    private boolean wholeNumbers(String fieldName, List<E> rows) {
        Class<?> type = clazz != null ? RealmStore.schema(clazz).field(fieldName).getType()
                : rows.isEmpty() ? long.class : RealmStore.schema(rows.get(0).getClass()).field(fieldName).getType();
        return type == long.class || type == int.class || type == short.class || type == byte.class
                || type == Long.class || type == Integer.class || type == Short.class || type == Byte.class;
    }

    public Number sum(String fieldName) {
        List<E> rows = findAll().current();
        long whole = 0;
        double real = 0;
        for (E row : rows) {
            Number n = (Number) value(row, fieldName);
            if (n != null) {
                whole += n.longValue();
                real += n.doubleValue();
            }
        }
        if (wholeNumbers(fieldName, rows)) {
            return whole;
        }
        return real;
    }

    private Number extreme(String fieldName, int sign) {
        List<E> rows = findAll().current();
        Number best = null;
        for (E row : rows) {
            Number n = (Number) value(row, fieldName);
            if (n != null && (best == null || compare(n, best) == sign)) {
                best = n;
            }
        }
        if (best == null) {
            return null;
        }
        if (wholeNumbers(fieldName, rows)) {
            return best.longValue();
        }
        // A float field answers a Double here, where Realm's max and min answer a Float for a
        // float field.
        return best.doubleValue();
    }

    public Number max(String fieldName) {
        return extreme(fieldName, 1);
    }

    public Number min(String fieldName) {
        return extreme(fieldName, -1);
    }
}
