/*
 * Empties the invoice history screen's search box when built with index 15; with any other index a
 * click does nothing.
 */
package unnamed;

import android.view.View;

import net.teltaza.kiotviet.ui.HistoryInvoiceActivity;

/**
 * Empties a search box; index says which.
 */
public final class ClearSearchListener implements View.OnClickListener {

    private final Object target;
    private final int index;

    public ClearSearchListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        if (index == 15) ((HistoryInvoiceActivity) target).searchEditText.setText("");
    }
}
