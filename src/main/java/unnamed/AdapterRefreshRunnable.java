package unnamed;

import net.teltaza.kiotviet.ui.adapter.InvoiceDetailAdapter;

/** Redraws the cart's rows after its invoice changed. */
public class AdapterRefreshRunnable implements Runnable {
    private final InvoiceDetailAdapter adapter;

    public AdapterRefreshRunnable(InvoiceDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
