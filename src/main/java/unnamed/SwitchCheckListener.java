package unnamed;

import android.widget.CompoundButton;

import net.teltaza.kiotviet.ui.EditOrderActivity;

/**
 * The switches of the screens, by index: 4 the order's discount dialog goes from amount to % and back, the value
 * carried over.
 */
public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final Object target;
    private final int index;

    public SwitchCheckListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (index) {
            case 4: {
                EditOrderActivity activity = (EditOrderActivity) target;
                if (activity.isCheckingProgrammatically) break;
                activity.syncDiscountValues();
                activity.showPromoInput(isChecked);
                break;
            }
            default:
        }
    }
}
