package unnamed;

import net.teltaza.kiotviet.io.model.PrintingTemplate;
import net.teltaza.kiotviet.ui.EditOrderActivity;

/** The delivery note template picked for the invoice made from an order: the note prints. */
public final class PrintDeliveryCallback implements BillContentFormatter.TemplateCallback {

    private final EditOrderActivity activity;
    private final long invoiceId;
    private final boolean hasDelivery;

    public PrintDeliveryCallback(EditOrderActivity activity, long invoiceId, boolean hasDelivery) {
        this.activity = activity;
        this.invoiceId = invoiceId;
        this.hasDelivery = hasDelivery;
    }

    @Override
    public void onTemplateSelected(PrintingTemplate template) {
        activity.printInvoice(invoiceId, hasDelivery, true);
    }
}
