package unnamed;

import android.view.View;

import net.teltaza.kiotviet.ui.HistoryInvoiceActivity;
import net.teltaza.kiotviet.util.Util;

/**
 * A search's clear or back button; index says which.
 */
public final class ClearSearchTextListener implements View.OnClickListener {

    private final Object target;
    private final int index;

    public ClearSearchTextListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        HistoryInvoiceActivity activity = (HistoryInvoiceActivity) target;
        switch (index) {
            case 0:
                // the tablet history's code search: the debounced watcher then reloads
                activity.edtSearch.setText("");
                break;
            case 1:
                // the phone history's search dialog: back
                Util.hideKeyboard(activity);
                activity.searchDialog.dismiss();
                break;
            default:
                break;
        }
    }
}
