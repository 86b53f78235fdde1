/* Stand-in for the R class of the SoftPOS card reader SDK (a vendor library that can't be had here): the bindings take
   the toolbar id from it, which in the merged app is the app's own toolbar id. */
package com.cardtek.softpos;

public final class R {
    public static final class id {
        public static final int toolbar = net.teltaza.kiotviet.touch.R.id.toolbar;
    }
}
