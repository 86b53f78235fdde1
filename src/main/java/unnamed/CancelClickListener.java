package unnamed;

import android.content.DialogInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.ui.EditOrderActivity;
import net.teltaza.kiotviet.util.Util;

/**
 * The dialogs' cancel buttons, by index: 2 the product preview's storage question closes and nothing is saved; 0 the
 * order's discount dialog closes and what was typed is dropped; 10 the question before saving an order whose customer
 * changed closes.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener, MaterialDialog.SingleButtonCallback {

    private final Object target;
    private final int index;

    public CancelClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 2:
                dialog.dismiss();
                break;
            default:
        }
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        switch (index) {
            case 0: {
                EditOrderActivity activity = (EditOrderActivity) target;
                Util.hideKeyboard(activity);
                activity.discountPair[0] = activity.discountValues[0];
                activity.discountPair[1] = activity.discountValues[1];
                dialog.dismiss();
                break;
            }
            case 10:
                dialog.dismiss();
                break;
            default:
        }
    }
}
