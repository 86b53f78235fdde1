package unnamed;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.ui.InvoiceDetailActivity;

/**
 * A button of a screen's dialog: 0, "save" of the cart's leave dialog keeps the draft and closes the cart; 1, "skip"
 * of the cart's delivery dialog closes it and leaves the weight and fee as they are.
 */
public class DialogListener implements MaterialDialog.SingleButtonCallback {
    private final Object target;
    private final int index;

    public DialogListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        switch (index) {
            case 0:
                ((InvoiceDetailActivity) target).finish();
                break;
            case 1:
                dialog.dismiss();
                break;
            default:
        }
    }
}
