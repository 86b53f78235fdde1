package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.ui.EditOrderActivity;

/**
 * The confirm dialogs' other buttons, by index: 0 the order stays open for editing; 1 the order stays unfinished and
 * the invoice made from it is printed.
 */
public final class ConfirmNegativeListener implements MaterialDialog.SingleButtonCallback {

    private final Object target;
    private final int index;

    public ConfirmNegativeListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        EditOrderActivity activity = (EditOrderActivity) target;
        switch (index) {
            case 0:
                dialog.dismiss();
                break;
            case 1: {
                InvoiceOnline invoice = activity.realm.where(InvoiceOnline.class)
                        .equalTo("id", activity.selectedInvoiceId).findFirst();
                activity.handleInvoicePrinting(activity.selectedInvoiceId,
                        invoice != null && invoice.getDeliveryDetail() != null, false);
                break;
            }
            default:
        }
    }
}
