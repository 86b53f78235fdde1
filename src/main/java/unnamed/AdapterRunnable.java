package unnamed;

import net.teltaza.kiotviet.ui.adapter.InvoiceDetailAdapter;

/** Redraws the cart's customer row after the customer's details came from the server. */
public class AdapterRunnable implements Runnable {
    private final InvoiceDetailAdapter adapter;

    public AdapterRunnable(InvoiceDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyItemChanged(0);
    }
}
