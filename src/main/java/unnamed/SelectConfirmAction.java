package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.io.model.InvoiceInterface;
import net.teltaza.kiotviet.ui.dialog.InvoiceListDialogFragment;

/** The warning on an invoice past its return time, by index: 5 the invoice is picked all the same. */
public final class SelectConfirmAction implements MaterialDialog.SingleButtonCallback {

    private final Object target;
    private final InvoiceInterface invoice;
    private final int index;

    public SelectConfirmAction(Object target, InvoiceInterface invoice, int index) {
        this.target = target;
        this.invoice = invoice;
        this.index = index;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        switch (index) {
            case 5:
                ((InvoiceListDialogFragment) target).selectInvoice(invoice);
                break;
            default:
        }
    }
}
