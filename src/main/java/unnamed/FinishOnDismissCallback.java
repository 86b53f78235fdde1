package unnamed;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/** A print template chooser cancelled, by index: 1 the order screen is done with its invoice and closes. */
public final class FinishOnDismissCallback implements MaterialDialog.SingleButtonCallback {

    private final Object target;
    private final int index;

    public FinishOnDismissCallback(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        switch (index) {
            case 1:
                ((Activity) target).setResult(Activity.RESULT_OK);
                ((Activity) target).finish();
                break;
            default:
        }
    }
}
