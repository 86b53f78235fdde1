package unnamed;

import io.realm.Case;
import io.realm.RealmQuery;

/**
 * Builds the searches' "code OR name OR ..." conditions.
 */
public final class RealmQueryHelper {

    private RealmQueryHelper() {
    }

    /** Adds "OR field contains value, OR" to the query: the next condition is one more alternative. */
    public static void orContains(RealmQuery<?> query, String field, String value, Case casing) {
        query.or().contains(field, value, casing).or();
    }
}
