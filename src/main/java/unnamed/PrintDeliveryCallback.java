package unnamed;

import net.teltaza.kiotviet.ui.EditOrderActivity;

/** The print question of an invoice's delivery note: yes prints the note of the invoice made from the order. */
public final class PrintDeliveryCallback implements Runnable {

    private final EditOrderActivity activity;
    private final long invoiceId;
    private final boolean hasDelivery;

    public PrintDeliveryCallback(EditOrderActivity activity, long invoiceId, boolean hasDelivery) {
        this.activity = activity;
        this.invoiceId = invoiceId;
        this.hasDelivery = hasDelivery;
    }

    @Override
    public void run() {
        activity.printInvoice(invoiceId, hasDelivery, true);
    }
}
