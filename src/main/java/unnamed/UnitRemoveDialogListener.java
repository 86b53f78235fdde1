/*
 * Runs when the remove-unit dialog is confirmed, acting on the row that UnitItemListener stored in
 * the form beforehand: it removes that unit, tells the adapter and lowers the base unit count.
 */
package unnamed;

import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.AddProductActivity;
import net.teltaza.kiotviet.util.Util;

/**
 * Removes the unit the product form asked about; with no unit left, the plain direct-sale row comes back and the base
 * unit can be removed again.
 */
public final class UnitRemoveDialogListener implements MaterialDialog.SingleButtonCallback {

    private final AddProductActivity activity;

    public UnitRemoveDialogListener(AddProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // removeUnitPosition must still be in range of units, or the remove throws.
        activity.units.remove(activity.removeUnitPosition);
        activity.unitAdapter.notifyItemRemoved(activity.removeUnitPosition);
        activity.baseUnitCount--;
        // When the last unit goes, the direct-sale row and its divider are shown, the other
        // direct-sale row and divider hidden, and the base unit's remove icon enabled again.
        if (activity.units.isEmpty()) {
            activity.mLnDirectSale.setVisibility(View.VISIBLE);
            activity.findViewById(R.id.divider_direct_sale).setVisibility(View.VISIBLE);
            activity.mLnDirectSaleVcc.setVisibility(View.GONE);
            activity.findViewById(R.id.divider_direct_sale_vcc).setVisibility(View.GONE);
            activity.mImvRemoveBaseUnit.setEnabled(true);
            activity.mImvRemoveBaseUnit.setImageDrawable(Util.getDrawable(activity, R.drawable.ic_remove_circle));
        }
    }
}
