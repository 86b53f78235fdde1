package unnamed;

import android.view.View;

import net.teltaza.kiotviet.ui.HistoryInvoiceActivity;
import net.teltaza.kiotviet.ui.InvoiceHistoryDetailActivity;
import net.teltaza.kiotviet.util.Util;

/**
 * The toolbar's navigation button of a screen; index says which screen's.
 */
public final class NavigationClickListener implements View.OnClickListener {

    private final Object target;
    private final int index;

    public NavigationClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 16: {
                // the tablet history's close button
                HistoryInvoiceActivity activity = (HistoryInvoiceActivity) target;
                Util.beforeFinish(activity);
                activity.finish();
                break;
            }
            case 18:
                ((InvoiceHistoryDetailActivity) target).onBackPressed();
                break;
            default:
                break;
        }
    }
}
