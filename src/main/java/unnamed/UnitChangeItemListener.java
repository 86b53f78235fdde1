package unnamed;

import android.view.View;

import net.teltaza.kiotviet.ui.AddProductActivity;

/**
 * A unit row of the product form being edited becomes the focused one, where a scan's result goes.
 */
public final class UnitChangeItemListener implements ItemListener {

    private final AddProductActivity activity;

    public UnitChangeItemListener(AddProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        activity.focusedUnitPosition = position;
    }

    @Override
    public void onItemSelected(View view, int position, boolean isChecked) {
        activity.focusedUnitPosition = position;
    }
}
