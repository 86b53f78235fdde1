/*
 * A MaterialDialog button callback that sends the click through the product form's own back
 * handling.
 */
package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.ui.AddProductActivity;

/**
 * Leaves the product form, with the result a back press gives.
 */
public final class ExitDialogListener implements MaterialDialog.SingleButtonCallback {

    private final AddProductActivity activity;

    public ExitDialogListener(AddProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // Whatever onBackPressed does applies here too; this callback does not dismiss the dialog
        // itself.
        activity.onBackPressed();
    }
}
