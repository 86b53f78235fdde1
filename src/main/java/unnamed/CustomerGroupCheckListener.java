/*
 * For index 0, applies a picked customer group's discount to the order being edited. It stores the
 * group id and the radio button, puts the discount into discountPair, and sets the discount switch
 * and input to match.
 */
package unnamed;

import android.widget.CompoundButton;

import net.teltaza.kiotviet.io.model.CustomerGroup;
import net.teltaza.kiotviet.ui.EditOrderActivity;

/**
 * The customer groups of the order's discount dialog, by index: 0 a group picked gives the order its discount, by amount
 * or by %.
 */
public final class CustomerGroupCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final Object target;
    private final CustomerGroup group;
    private final int index;

    public CustomerGroupCheckListener(Object target, CustomerGroup group, int index) {
        this.target = target;
        this.group = group;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (index) {
            case 0: {
                EditOrderActivity activity = (EditOrderActivity) target;
                // Unchecks and changes made by code, flagged by isCheckingProgrammatically, are
                // ignored, so setting a radio button from code does not reapply a discount.
                if (!isChecked || activity.isCheckingProgrammatically) break;
                activity.checkedRadioId = button.getId();
                activity.customerGroupId = group.getId();
                // A positive fixed discount wins; otherwise the ratio is kept and turned into an
                // amount, e.g. an invoice of 200000 at 10 % gives 20000.
                boolean amount = group.getDiscount() > 0;
                if (amount) {
                    activity.discountPair[0] = group.getDiscount();
                } else {
                    activity.discountPair[1] = group.getDiscountRatio();
                    activity.discountPair[0] = activity.invoiceValue * group.getDiscountRatio() / 100;
                }
                // The flag stays raised while the switch is set, so code reading it sees that
                // change as made by code.
                activity.isCheckingProgrammatically = true;
                activity.discountSwitch.setChecked(amount);
                activity.isCheckingProgrammatically = false;
                activity.showPromoInput(amount);
                break;
            }
            default:
        }
    }
}
