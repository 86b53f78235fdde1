/*
 * A stateless button callback shared through INSTANCE; its constructor is not private, so other
 * instances can still be made.
 */
package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/** A dialog button that only closes its dialog. */
public final class DialogDismissListener implements MaterialDialog.SingleButtonCallback {

    public static final DialogDismissListener INSTANCE = new DialogDismissListener();

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }
}
