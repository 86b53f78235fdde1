package unnamed;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/** A print template chooser cancelled, by index: 3 the order screen is done with its invoice and closes. */
public final class RetryCallback implements MaterialDialog.SingleButtonCallback {

    private final Object target;
    private final int index;

    public RetryCallback(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        switch (index) {
            case 3:
                ((Activity) target).setResult(Activity.RESULT_OK);
                ((Activity) target).finish();
                break;
            default:
        }
    }
}
