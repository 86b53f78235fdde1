package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Notes what the session held when the server refused it, so the lost sale can be traced.
 */
public final class SyncHelper {

    private SyncHelper() {
    }

    public static void reportInvalidSession(Context context, int lineCount, double subTotal, boolean invoice, boolean order) {
        Log.w("SyncHelper", "session refused with " + (invoice ? "an invoice" : order ? "an order" : "a document")
                + " of " + lineCount + " lines, sub-total " + subTotal);
    }
}
