package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.AddProductActivity;

/**
 * The switches of the screens, by index: 3 the product form's batch switch (a batch product's on-hand is kept by batch).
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
            case 3: {
                AddProductActivity activity = (AddProductActivity) target;
                activity.product.setBatchExpireControl(isChecked);
                activity.findViewById(R.id.l_product_onhand).setVisibility(isChecked ? View.GONE : View.VISIBLE);
                break;
            }
            default:
        }
    }
}
