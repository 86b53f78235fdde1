// Stand-in for the SoftPOS card reader SDK (a vendor's device payment service that can't be had here): this device is
// never activated, and every activation is refused.
package com.cardtek.softpos;

import android.content.Context;

public final class SoftPos {

    private SoftPos() {
    }

    public static boolean isActivated(Context context) {
        return false;
    }

    /** Activates SoftPOS on this device with the work token the shop was given; true when it is. */
    public static boolean activate(Context context, String workToken) {
        return false;
    }
}
