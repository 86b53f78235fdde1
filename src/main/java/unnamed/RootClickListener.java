package unnamed;

import android.view.View;

import net.teltaza.kiotviet.ui.HistoryInvoiceActivity;
import net.teltaza.kiotviet.util.Util;

/**
 * A tap on a screen's background; index says which screen's.
 */
public final class RootClickListener implements View.OnClickListener {

    private final Object target;
    private final int index;

    public RootClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        if (index == 20) {
            // the tablet history: closes the keyboard
            HistoryInvoiceActivity activity = (HistoryInvoiceActivity) target;
            Util.hideKeyboard(activity);
            if (activity.getCurrentFocus() != null) activity.getCurrentFocus().clearFocus();
        }
    }
}
