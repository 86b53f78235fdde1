/*
 * Holds a comparator that orders history documents by the date string InvoiceListAdapter gives
 * each one.
 */
package unnamed;

import net.teltaza.kiotviet.io.model.InvoiceInterface;
import net.teltaza.kiotviet.ui.adapter.InvoiceListAdapter;

import java.util.Comparator;

/**
 * The order of the history's lists: the newest document first.
 */
public final class InvoiceComparators {

    private InvoiceComparators() {
    }

    public static final Comparator<InvoiceInterface> d = (a, b) -> {
        String dateA = InvoiceListAdapter.dateOf(a);
        String dateB = InvoiceListAdapter.dateOf(b);
        // The arguments are swapped to give reverse string order. A null date counts as "", so an
        // undated document sorts after every dated one.
        return (dateB == null ? "" : dateB).compareTo(dateA == null ? "" : dateA);
    };
}
