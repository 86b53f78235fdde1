/*
 * Takes a customer search text once debounced and, for index 0, stores it as the history screen's
 * customer key. It shows the clear icon only when there is text, then reloads the invoices.
 */
package unnamed;

import android.view.View;

import net.teltaza.kiotviet.ui.HistoryInvoiceActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs a debounced customer search text; index says which search.
 */
public final class CustomerSearchSource implements Function1<String, Unit> {

    private final Object target;
    private final int index;

    public CustomerSearchSource(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public Unit invoke(String query) {
        if (index == 0) {
            // the tablet history's customer search
            HistoryInvoiceActivity activity = (HistoryInvoiceActivity) target;
            activity.customerKey = query;
            activity.ivSearchClearCustomer.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
            // Filter type 5 refilters the offline invoices in place; any other type empties the
            // list before loading it again.
            if (activity.filterType == 5) {
                activity.filterOfflineInvoices();
            } else {
                activity.clearInvoiceList();
                activity.refreshList();
            }
        }
        return Unit.INSTANCE;
    }
}
