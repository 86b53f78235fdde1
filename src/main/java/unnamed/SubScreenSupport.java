package unnamed;

import android.content.Context;
import android.hardware.display.DisplayManager;

/** Whether the device has a second display that can face the customer. */
public final class SubScreenSupport {

    private SubScreenSupport() {
    }

    public static boolean isSupported(Context context) {
        DisplayManager displays = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return displays.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
    }
}
