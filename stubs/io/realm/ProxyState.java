/* Stand-in for Realm Java 10.x (io.realm), in memory: see README. */
package io.realm;

import io.realm.internal.Row;

import java.util.List;

/**
 * What a generated proxy is bound to: its Realm instance and its row. While the proxy is being built its setters
 * write nothing (or, with acceptDefaultValue, the model's default values).
 */
public final class ProxyState<E extends RealmModel> {
    final E model;
    boolean underConstruction = true;
    Row row;
    BaseRealm realm;
    boolean acceptDefaultValue;
    List<String> excludeFields;

    public ProxyState(E model) {
        this.model = model;
    }

    public void setConstructionFinished() {
        underConstruction = false;
        excludeFields = null;
    }
}
