/*
 * For index 3, deletes each cart line whose product id is in productIds and runs updateTotals, in
 * one transaction. After the commit it refills the adapter with the sorted remaining lines,
 * refreshes the totals and dismisses the dialog. Any other index does nothing.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.ui.InvoiceDetailActivity;

import java.util.ArrayList;
import java.util.List;

/** "Yes" of a screen's dialog that removes products: 3, the cart drops the lines of the products not in the price book. */
public class RemoveAllListener implements MaterialDialog.SingleButtonCallback {
    private final Object target;
    private final List<Long> productIds;
    private final int index;

    public RemoveAllListener(Object target, List<Long> productIds, int index) {
        this.target = target;
        this.productIds = productIds;
        this.index = index;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        switch (index) {
            case 3: {
                InvoiceDetailActivity activity = (InvoiceDetailActivity) target;
                activity.realm.beginTransaction();
                // Loops over a copy because deleting a line also removes it from the invoice's
                // managed list. Example: for lines A, B and C with A and C listed, both are
                // deleted and B stays.
                for (InvoiceDetail detail : new ArrayList<>(activity.invoice.getInvoiceDetails())) {
                    if (productIds.contains(detail.getProductId())) detail.deleteFromRealm();
                }
                // Runs before the commit, so updateTotals sees only the lines that remain.
                InvoiceHelper.updateTotals(activity.invoice);
                activity.realm.commitTransaction();
                activity.adapter.setItems(InvoiceHelper.getSortedDetails(activity.realm, activity.invoice));
                activity.refreshTotals();
                dialog.dismiss();
                break;
            }
            default:
        }
    }
}
