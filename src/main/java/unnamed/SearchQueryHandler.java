/*
 * For index 3, stores the debounced text as the history's searchCode and shows the clear icon only
 * when the text is non-empty. With filterType 5 it filters the offline invoices; otherwise it
 * clears the list and reloads it. It always returns Unit.INSTANCE, as a Kotlin Function1 needs.
 */
package unnamed;

import android.view.View;

import net.teltaza.kiotviet.ui.HistoryInvoiceActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs a debounced search text; index says which search.
 */
public final class SearchQueryHandler implements Function1<String, Unit> {

    private final Object target;
    private final int index;

    public SearchQueryHandler(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public Unit invoke(String query) {
        if (index == 3) {
            // the tablet history's code search
            HistoryInvoiceActivity activity = (HistoryInvoiceActivity) target;
            activity.searchCode = query;
            activity.ivSearchClear.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
            if (activity.filterType == 5) {
                activity.filterOfflineInvoices();
            } else {
                // The list is cleared before refreshList, so the new search starts from an empty
                // list.
                activity.clearInvoiceList();
                activity.refreshList();
            }
        }
        return Unit.INSTANCE;
    }
}
