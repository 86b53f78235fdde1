package unnamed;

import android.content.Context;
import android.widget.Toast;

import net.teltaza.kiotviet.touch.R;

/** What kind of device the app runs on, and short notices to the user. */
public final class DeviceUtil {

    /** Shows a short notice; kind 1 tells of something done, 3 of an error. */
    public static final class Notifier {
        public void show(Context context, String message, int kind) {
            Toast.makeText(context, message, kind == 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public static final Notifier notifier = new Notifier();

    private DeviceUtil() {
    }

    /** True on a tablet: a screen at least 600dp wide on its shorter side (resource qualifier sw600dp). */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }
}
