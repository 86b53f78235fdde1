/*
 * For index 3, calls the cart activity's onSearchClick with the view kept at construction. Any
 * other index does nothing, and the caller chooses when this Runnable runs.
 */
package unnamed;

import android.view.View;

import net.teltaza.kiotviet.ui.InvoiceDetailActivity;

/** Opens a screen's product search again once it is ready: 3, the cart's. */
public class SearchRunnable implements Runnable {
    private final Object target;
    private final View view;
    private final int index;

    public SearchRunnable(Object target, View view, int index) {
        this.target = target;
        this.view = view;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 3:
                ((InvoiceDetailActivity) target).onSearchClick(view);
                break;
            default:
        }
    }
}
