/*
 * Serves two dialog callback types through one object, each switching on index and ignoring the
 * others. The platform DialogInterface click handles index 6: it requests storage write and read
 * permissions with request code 1200, and the activity's permission callback receives the answer.
 * The MaterialDialog click handles index 13: it copies the dialog's pending discount pair into the
 * order screen's values and writes it to the order in a transaction. Then it updates the promo
 * field and recomputes the amounts.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.ui.EditOrderActivity;
import net.teltaza.kiotviet.util.Util;

/**
 * The dialogs' save buttons, by index: 6 the product preview asks for the storage its images are saved to.
 * 13 the discount of the order being edited, as typed in its dialog, goes on the order.
 */
public final class SaveClickListener implements DialogInterface.OnClickListener, MaterialDialog.SingleButtonCallback {

    private final Object target;
    private final int index;

    public SaveClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 6:
                ActivityCompat.requestPermissions((Activity) target, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1200);
                break;
            default:
        }
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        switch (index) {
            case 13: {
                EditOrderActivity activity = (EditOrderActivity) target;
                // discountPair[0] is written as the order's discount and discountValue, and
                // discountPair[1] as its ratio.
                activity.discountValues[0] = activity.discountPair[0];
                activity.discountValues[1] = activity.discountPair[1];
                activity.isPercentDiscount = activity.isAmountMode;
                activity.isRefreshing = true;
                activity.realm.beginTransaction();
                activity.order.setDiscount(activity.discountPair[0]);
                activity.order.setDiscountValue(activity.discountPair[0]);
                // In amount mode the ratio is saved as 0. Example: the pair {20000, 10} saves
                // discount 20000 with ratio 0 in amount mode, or ratio 10 otherwise.
                activity.order.setDiscountRatio(activity.isAmountMode ? 0 : activity.discountPair[1]);
                activity.order.setActiveCustomerGroupId(activity.customerGroupId);
                activity.realm.commitTransaction();
                activity.mScPromoType.setChecked(activity.isPercentDiscount);
                activity.mEtPromo.setText(activity.isPercentDiscount ? Util.formatMoney(activity.discountValues[0])
                        : Util.formatPercent(activity.discountValues[1]));
                // These steps run after the commit and after the promo field is set, so they see
                // the saved discount.
                activity.updateDiscountAmounts();
                activity.computeAmountDue();
                activity.updateExcessAmount();
                activity.validateDiscount();
                activity.enterEditMode();
                break;
            }
            default:
        }
    }
}
