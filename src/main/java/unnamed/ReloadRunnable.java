/*
 * For index 9, copies the cart activity's customer into its adapter and redraws the adapter's
 * first row. Any other index does nothing.
 */
package unnamed;

import net.teltaza.kiotviet.ui.InvoiceDetailActivity;

/** Shows a screen's reloaded data: 9, the cart's customer in its customer row. */
public class ReloadRunnable implements Runnable {
    private final Object target;
    private final int index;

    public ReloadRunnable(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 9: {
                InvoiceDetailActivity activity = (InvoiceDetailActivity) target;
                // The adapter may not exist yet, and then there is no row to redraw.
                if (activity.adapter == null) return;
                activity.adapter.customer = activity.customer;
                activity.adapter.notifyItemChanged(0);
                break;
            }
            default:
        }
    }
}
