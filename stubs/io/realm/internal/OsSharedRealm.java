/* Stand-in for Realm Java 10.x (io.realm.internal), in memory: see README. */
package io.realm.internal;

import java.util.function.LongSupplier;

/** The shared store under a Realm instance: every instance reads its latest version. */
public final class OsSharedRealm {
    private final LongSupplier version;

    public OsSharedRealm(LongSupplier version) {
        this.version = version;
    }

    public Long getVersionID() {
        return version.getAsLong();
    }
}
