package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.ui.EditOrderActivity;

/**
 * The confirm dialogs' OK buttons, by index: 0 the order being edited is left and its changes dropped; 1 the order
 * only partly invoiced is finished on the server.
 */
public final class ConfirmPositiveListener implements MaterialDialog.SingleButtonCallback {

    private final Object target;
    private final int index;

    public ConfirmPositiveListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        EditOrderActivity activity = (EditOrderActivity) target;
        switch (index) {
            case 0:
                activity.setResult(EditOrderActivity.RESULT_OK);
                activity.finish();
                break;
            case 1:
                activity.submitOrder(true);
                break;
            default:
        }
    }
}
