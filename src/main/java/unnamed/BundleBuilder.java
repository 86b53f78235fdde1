package unnamed;

import android.os.Bundle;

/**
 * Builds the arguments of a screen or a fragment.
 */
public final class BundleBuilder {

    private BundleBuilder() {
    }

    public static Bundle of(String key1, long value1, String key2, int value2) {
        Bundle bundle = new Bundle();
        bundle.putLong(key1, value1);
        bundle.putInt(key2, value2);
        return bundle;
    }
}
