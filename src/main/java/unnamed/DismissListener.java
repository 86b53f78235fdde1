package unnamed;

import android.view.View;

import net.teltaza.kiotviet.ui.HistoryInvoiceActivity;
import net.teltaza.kiotviet.util.Util;

/**
 * A tap beside a dialog's content that closes it; index says which dialog.
 */
public final class DismissListener implements View.OnClickListener {

    private final Object target;
    private final int index;

    public DismissListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        if (index == 15) {
            // the phone history's search dialog
            HistoryInvoiceActivity activity = (HistoryInvoiceActivity) target;
            Util.hideKeyboard(activity);
            activity.searchDialog.dismiss();
        }
    }
}
