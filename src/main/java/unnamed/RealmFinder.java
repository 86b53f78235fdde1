package unnamed;

import io.realm.RealmQuery;

/** The first object of a query whose field equals a value: {@code query.equalTo(field, value).findFirst()}. */
public final class RealmFinder {

    private RealmFinder() {
    }

    public static <E> E findFirstByField(long value, RealmQuery<E> query, String field) {
        return query.equalTo(field, value).findFirst();
    }
}
