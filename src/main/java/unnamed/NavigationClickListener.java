package unnamed;

import android.app.Activity;
import android.view.View;

import net.teltaza.kiotviet.ui.EditOrderActivity;
import net.teltaza.kiotviet.ui.HistoryInvoiceActivity;
import net.teltaza.kiotviet.ui.InvoiceHistoryDetailActivity;
import net.teltaza.kiotviet.util.Util;

/**
 * The tool bars' navigation buttons, by index: 16 the tablet history closes, 18 the history's detail goes back,
 * 25 the product preview closes, 14 the order being edited asks before it is left.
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
                HistoryInvoiceActivity activity = (HistoryInvoiceActivity) target;
                Util.beforeFinish(activity);
                activity.finish();
                break;
            }
            case 18:
                ((InvoiceHistoryDetailActivity) target).onBackPressed();
                break;
            case 25:
                ((Activity) target).finish();
                break;
            case 14:
                ((EditOrderActivity) target).confirmExit();
                break;
            default:
                break;
        }
    }
}
