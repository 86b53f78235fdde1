package unnamed;

import io.realm.Realm;

/**
 * A screen that lends its open Realm to the fragments it shows.
 */
public interface RealmProvider {
    Realm getRealm();
}
