/*
 * Handles the confirm button of a cancel dialog, chosen by index. For 11, it deletes the
 * invoice-detail screen's invoice, with its lines and promotions, in one Realm transaction. It
 * then reports a cancelled result, dismisses the dialog and closes the screen. Other indexes do
 * nothing.
 */
package unnamed;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.ui.InvoiceDetailActivity;

/** "OK" of a screen's cancel dialog: 11, the cart of an order drops the invoice made from it and closes. */
public class CancelEditListener implements MaterialDialog.SingleButtonCallback {
    private final Object target;
    private final int index;

    public CancelEditListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        switch (index) {
            case 11: {
                InvoiceDetailActivity activity = (InvoiceDetailActivity) target;
                // An invoice already deleted is no longer valid and would throw if touched, so the
                // deletes are skipped and only the screen closes.
                if (activity.invoice.isValid()) {
                    activity.realm.beginTransaction();
                    // Lines and promotions go first, while the invoice is still valid to reach
                    // them through.
                    activity.invoice.getInvoiceDetails().deleteAllFromRealm();
                    activity.invoice.getInvoicePromotions().deleteAllFromRealm();
                    activity.invoice.deleteFromRealm();
                    activity.realm.commitTransaction();
                }
                activity.setResult(Activity.RESULT_CANCELED);
                dialog.dismiss();
                activity.finish();
                break;
            }
            default:
        }
    }
}
