package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.ui.EditOrderActivity;

/**
 * The dialogs' confirm buttons, by index: 1 the order whose customer changed is saved all the same.
 */
public final class ConfirmClickListener implements MaterialDialog.SingleButtonCallback {

    private final Object target;
    private final int index;

    public ConfirmClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        switch (index) {
            case 1:
                ((EditOrderActivity) target).submitOrder(false);
                break;
            default:
        }
    }
}
