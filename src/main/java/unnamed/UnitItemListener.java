/*
 * Reacts to taps in the product form's unit rows, first marking the tapped row as the focused unit
 * for any scan result. The remove icon stores the row for the confirm dialog to act on; any other
 * child opens the scanner.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.AddProductActivity;
import net.teltaza.kiotviet.ui.ScannerActivity;

/**
 * The controls of the product form's unit rows: remove (asks first), scan the unit's code (1021) or barcode (1121).
 */
public final class UnitItemListener implements ItemListener {

    private final AddProductActivity activity;

    public UnitItemListener(AddProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        activity.focusedUnitPosition = position;
    }

    @Override
    public void onItemChildClick(View view, int position) {
        activity.focusedUnitPosition = position;
        if (view.getId() == R.id.iv_remove_unit) {
            activity.removeUnitPosition = position;
            activity.unitRemoveDialog.show();
        } else {
            // Any child other than the remove and code icons counts as the barcode one and gets
            // 1121.
            activity.startActivityForResult(new Intent(activity, ScannerActivity.class),
                    view.getId() == R.id.iv_scan_code ? 1021 : 1121);
        }
    }
}
