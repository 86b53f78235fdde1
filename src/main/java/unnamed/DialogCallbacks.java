/*
 * A stateless MaterialDialog button callback shared through one instance; the private constructor
 * makes INSTANCE the only object.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * A dialog button that only closes its dialog.
 */
public final class DialogCallbacks implements MaterialDialog.SingleButtonCallback {

    public static final DialogCallbacks INSTANCE = new DialogCallbacks();

    private DialogCallbacks() {
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        dialog.dismiss();
    }
}
