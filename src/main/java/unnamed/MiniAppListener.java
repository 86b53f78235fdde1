package unnamed;

import android.app.Activity;

/**
 * The screen a mini app is loaded for.
 */
public class MiniAppListener {

    public final Activity activity;

    public MiniAppListener(Activity activity) {
        this.activity = activity;
    }
}
