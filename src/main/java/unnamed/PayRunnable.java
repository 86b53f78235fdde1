/*
 * Runs later on a screen and acts by the index fixed at construction. Only index 7 calls the cart
 * screen's pay handler with the stored view, and any other index does nothing.
 */
package unnamed;

import android.view.View;

import net.teltaza.kiotviet.ui.InvoiceDetailActivity;

/** Taps a screen's pay button again once it is ready: 7, the cart's. */
public class PayRunnable implements Runnable {
    private final Object target;
    private final View view;
    private final int index;

    public PayRunnable(Object target, View view, int index) {
        this.target = target;
        this.view = view;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 7:
                ((InvoiceDetailActivity) target).onClickPayInvoice(view);
                break;
            default:
        }
    }
}
