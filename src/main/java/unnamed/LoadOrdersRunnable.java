package unnamed;

import net.teltaza.kiotviet.ui.HistoryInvoiceActivity;

/**
 * Shows the refresh indicator of a list whose load starts; index says which list.
 */
public final class LoadOrdersRunnable implements Runnable {

    private final Object target;
    private final int index;

    public LoadOrdersRunnable(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void run() {
        if (index == 8) ((HistoryInvoiceActivity) target).mRefreshLayout.setRefreshing(true);
    }
}
