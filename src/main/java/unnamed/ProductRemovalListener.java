package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.ui.CreateReturnActivity;

import java.util.ArrayList;

/** Removes the products a new price book does not list, by index: 3 from a return and its exchange invoice. */
public final class ProductRemovalListener implements MaterialDialog.SingleButtonCallback {

    private final Object target;
    private final ArrayList<Long> productIds;
    private final int index;

    public ProductRemovalListener(Object target, ArrayList<Long> productIds, int index) {
        this.target = target;
        this.productIds = productIds;
        this.index = index;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        switch (index) {
            case 3:
                ((CreateReturnActivity) target).removeProducts(productIds);
                break;
            default:
        }
    }
}
