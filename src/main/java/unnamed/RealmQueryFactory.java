package unnamed;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmQuery;

/** A query over a model's table: {@code realm.where(type)}. */
public final class RealmQueryFactory {

    private RealmQueryFactory() {
    }

    public static <E extends RealmModel> RealmQuery<E> createQuery(Realm realm, Realm owner, Class<E> type) {
        return owner.where(type);
    }
}
