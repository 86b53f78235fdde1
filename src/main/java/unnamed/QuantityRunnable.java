/*
 * Writes a typed quantity to a cart line and runs InvoiceHelper.updateTotals on the invoice, both
 * in one transaction on the activity's Realm, then resyncs the line's adapter row. The activity's
 * ready flag is set true at the end whether or not anything was written.
 */
package unnamed;

import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.ui.InvoiceDetailActivity;

/** Saves the quantity typed on a cart line, then lets the screen go on. */
public class QuantityRunnable implements Runnable {
    private final InvoiceDetailActivity activity;
    private final InvoiceDetail detail;
    private final double quantity;

    public QuantityRunnable(InvoiceDetailActivity activity, InvoiceDetail detail, double quantity) {
        this.activity = activity;
        this.detail = detail;
        this.quantity = quantity;
    }

    @Override
    public void run() {
        // A line or invoice deleted before this runs is no longer valid, and writing to it would
        // throw, so the write is skipped but ready is still set.
        if (detail.isValid() && activity.invoice.isValid()) {
            activity.realm.beginTransaction();
            detail.setQuantity(quantity);
            InvoiceHelper.updateTotals(activity.invoice);
            activity.realm.commitTransaction();
            // Master lines and batch-expire lines are not passed to syncDetail.
            if (!detail.isMaster() && !detail.isBatchExpireControl()) {
                activity.adapter.syncDetail(detail);
            }
        }
        activity.ready = true;
    }
}
