package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.io.model.InvoiceInterface;
import net.teltaza.kiotviet.ui.dialog.InvoiceListDialogFragment;

/** The warning before returning an invoice paid by voucher or points, by index: 4 go on to the return-time check. */
public final class ReturnConfirmAction implements MaterialDialog.SingleButtonCallback {

    private final Object target;
    private final InvoiceInterface invoice;
    private final int index;

    public ReturnConfirmAction(Object target, InvoiceInterface invoice, int index) {
        this.target = target;
        this.invoice = invoice;
        this.index = index;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        switch (index) {
            case 4:
                ((InvoiceListDialogFragment) target).validateReturnTime(invoice);
                break;
            default:
        }
    }
}
