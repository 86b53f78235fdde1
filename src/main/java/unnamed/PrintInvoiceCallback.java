/*
 * Builds the print screen's intent for an invoice created from an order. The intent carries the
 * invoice code, print type 0, the share and history flags, and bill content formatted from the
 * invoice and the screen's order. If the invoice has a delivery and settings enable delivery
 * printing, the print screen starts for a result with request 1014. Otherwise it starts plainly,
 * and the order screen finishes with RESULT_OK.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.PrintingTemplate;
import net.teltaza.kiotviet.ui.EditOrderActivity;
import net.teltaza.kiotviet.ui.PrintBillActivity;

/**
 * A template picked for the invoice made from an order: it prints; when its delivery note is still due, the
 * printing screen answers (1014) and the note's question follows, else the order screen closes.
 */
public final class PrintInvoiceCallback implements BillContentFormatter.TemplateCallback {

    private final EditOrderActivity activity;
    private final boolean hasDelivery;
    private final boolean invoicePrinted;
    private final InvoiceOnline invoice;
    private final long invoiceId;

    public PrintInvoiceCallback(EditOrderActivity activity, boolean hasDelivery, boolean invoicePrinted,
                                InvoiceOnline invoice, long invoiceId) {
        this.activity = activity;
        this.hasDelivery = hasDelivery;
        this.invoicePrinted = invoicePrinted;
        this.invoice = invoice;
        this.invoiceId = invoiceId;
    }

    @Override
    public void onTemplateSelected(PrintingTemplate template) {
        Intent intent = new Intent(activity, PrintBillActivity.class);
        // A null or empty code adds no extra, so the print screen gets no invoice code.
        if (!TextUtils.isEmpty(invoice.getCode())) intent.putExtra("arg_print_invoice_code", invoice.getCode());
        intent.putExtra("arg_print_type", 0);
        intent.putExtra("arg_is_share_allow", true);
        intent.putExtra("arg_from_history", true);
        // Passing false for delivery leaves delivery content out of this bill.
        intent.putExtra("arg_bill_content", BillContentFormatter.format(activity, activity.realm, invoice, null,
                activity.order, null, false, null));
        if (hasDelivery && SessionManager.getSettings(activity.realm).getEnablePrintDelivery()) {
            activity.startActivityForResult(intent, 1014);
        } else {
            activity.startActivity(intent);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
