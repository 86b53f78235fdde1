/*
 * Empties the invoice history screen's customer search box when built with index 18; with any
 * other index a click does nothing.
 */
package unnamed;

import android.view.View;

import net.teltaza.kiotviet.ui.HistoryInvoiceActivity;

/**
 * Empties a customer search box; index says which.
 */
public final class ClearCustomerListener implements View.OnClickListener {

    private final Object target;
    private final int index;

    public ClearCustomerListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        if (index == 18) ((HistoryInvoiceActivity) target).edtSearchCustomer.setText("");
    }
}
