/*
 * For index 9, deletes the cart's draft invoice and its lines, promotions and payments in one
 * transaction, then closes the screen. Any other index does nothing.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.ui.InvoiceDetailActivity;

/** The "delete" answer of a screen's leave dialog: 9, the cart deletes its draft invoice and closes. */
public class SaveExitListener implements MaterialDialog.SingleButtonCallback {
    private final Object target;
    private final int index;

    public SaveExitListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        switch (index) {
            case 9: {
                InvoiceDetailActivity activity = (InvoiceDetailActivity) target;
                // An invoice that was already deleted is invalid and touching it would throw, so
                // only finish runs.
                if (activity.invoice.isValid()) {
                    activity.realm.beginTransaction();
                    // The children are removed first, because a deleted invoice's lists can no
                    // longer be read.
                    activity.invoice.getInvoiceDetails().deleteAllFromRealm();
                    // This list is only emptied with clear, so its objects stay in the Realm,
                    // while the other three lists are deleted from it.
                    activity.invoice.getSaInvoiceDetails().clear();
                    activity.invoice.getInvoicePromotions().deleteAllFromRealm();
                    activity.invoice.getPayments().deleteAllFromRealm();
                    activity.invoice.deleteFromRealm();
                    activity.realm.commitTransaction();
                }
                // Runs whether or not there was anything to delete.
                activity.finish();
                break;
            }
            default:
        }
    }
}
