package unnamed;

import android.view.View;

import net.teltaza.kiotviet.ui.InvoiceDetailActivity;

/** Opens a cart line again once the pending quantity edit is saved. */
public class OpenItemRunnable implements Runnable {
    private final InvoiceDetailActivity activity;
    private final View item;
    private final int position;

    public OpenItemRunnable(InvoiceDetailActivity activity, View item, int position) {
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    @Override
    public void run() {
        activity.openInvoiceItem(item, position);
    }
}
