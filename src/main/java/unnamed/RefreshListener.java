package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.teltaza.kiotviet.ui.CreateReturnActivity;
import net.teltaza.kiotviet.ui.EditOrderActivity;

/**
 * The pulls to refresh, by index: -1 (no index) the order being edited loads again; 0 the invoice
 * being returned loads again.
 */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final Object target;
    private final int index;

    public RefreshListener(Object target) {
        this(target, -1);
    }

    public RefreshListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onRefresh() {
        switch (index) {
            case -1:
                ((EditOrderActivity) target).fetchOrderDetail(false);
                break;
            case 0:
                ((CreateReturnActivity) target).loadInvoiceOnline();
                break;
            default:
        }
    }
}
