package unnamed;

import io.realm.Realm;
import io.realm.RealmResults;

/** Deletes the return lines a search gave back as removed (CreateReturnActivity). */
public final class DeleteReturnDetailsTransaction implements Realm.Transaction {

    private final Object target;
    private final RealmResults<?> results;

    public DeleteReturnDetailsTransaction(Object target, RealmResults<?> results) {
        this.target = target;
        this.results = results;
    }

    @Override
    public void execute(Realm realm) {
        results.deleteAllFromRealm();
    }
}
