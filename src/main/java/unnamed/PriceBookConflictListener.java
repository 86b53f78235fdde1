/*
 * Handles the dialog button after a price book change, and only index 1 acts. In one Realm
 * transaction it deletes the order's lines whose product ids are in the given list, then
 * recalculates line sums and order totals. After the commit it refreshes the totals view and
 * resets the adapter's data.
 */
package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.ui.EditOrderActivity;

import java.util.ArrayList;

/**
 * The question after a price book change, by index: 1 the lines whose products the new price book lacks leave the
 * order.
 */
public final class PriceBookConflictListener implements MaterialDialog.SingleButtonCallback {

    private final Object target;
    private final ArrayList<Long> productIds;
    private final int index;

    public PriceBookConflictListener(Object target, ArrayList<Long> productIds, int index) {
        this.target = target;
        this.productIds = productIds;
        this.index = index;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        switch (index) {
            case 1: {
                EditOrderActivity activity = (EditOrderActivity) target;
                activity.realm.beginTransaction();
                activity.order.getOrderDetailsTemp().where()
                        .in("productId", productIds.toArray(new Long[0]))
                        .findAll().deleteAllFromRealm();
                // Both recalculations write to managed objects, so they must stay before the
                // commit. Running them keeps the stored subtotal, quantity and surcharge in step
                // with the lines that remain.
                OrderCalculator.updateOrderDetails(activity.order);
                OrderCalculator.updateOrderTotals(activity.order);
                activity.realm.commitTransaction();
                activity.updateTotals();
                activity.orderDetailAdapter.setData(activity.order.getOrderDetailsTemp());
                break;
            }
            default:
        }
    }
}
