/*
 * Dispatches a MaterialDialog button by index. Case 14 reads the cart screen's fee field and its
 * edited weight, writes them to the invoice's delivery in one Realm transaction, and then closes
 * the dialog.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.io.model.DeliveryDetail;
import net.teltaza.kiotviet.ui.InvoiceDetailActivity;

/** "Update" of a screen's delivery dialog: 14, the cart keeps the typed weight and fee on the invoice's delivery. */
public class DeliveryFeeListener implements MaterialDialog.SingleButtonCallback {
    private final Object target;
    private final int index;

    public DeliveryFeeListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        switch (index) {
            case 14: {
                InvoiceDetailActivity activity = (InvoiceDetailActivity) target;
                DeliveryDetail delivery = activity.invoice.getDeliveryDetail();
                if (delivery != null) {
                    // Every non-digit is dropped, including the separators FeeWatcher adds and any
                    // decimal mark, so the fee is a whole number and an empty field stores 0.
                    String fee = activity.etFee.getText().toString().replaceAll("[^0-9]", "");
                    activity.realm.beginTransaction();
                    // The edited flags stop a value the user never touched from overwriting the
                    // stored one.
                    if (activity.weightEdited) delivery.setWeight(activity.weightValue);
                    if (activity.feeEdited) delivery.setPrice(fee.isEmpty() ? 0 : Double.parseDouble(fee));
                    activity.realm.commitTransaction();
                }
                dialog.dismiss();
                break;
            }
            // Any other index does nothing and leaves the dialog open.
            default:
        }
    }
}
