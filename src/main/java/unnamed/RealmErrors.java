package unnamed;

import io.realm.BaseRealm;
import io.realm.exceptions.RealmException;

/** A compiler-made helper of the Realm proxies: the Realm is checked, then the error is made for the caller to throw. */
public final class RealmErrors {
    private RealmErrors() {
    }

    public static RealmException createException(BaseRealm realm, String message) {
        realm.checkIfValid();
        return new RealmException(message);
    }
}
