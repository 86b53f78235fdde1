package unnamed;

import android.content.DialogInterface;

import net.teltaza.kiotviet.ui.EditOrderActivity;

/**
 * The alerts after a save the server refused, by index: 3 the order's promotions changed on the server: it is read
 * again and saved once more.
 */
public final class PromotionRetryListener implements DialogInterface.OnClickListener {

    private final Object target;
    private final int index;

    public PromotionRetryListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 3:
                ((EditOrderActivity) target).fetchOrderDetail(true);
                break;
            default:
        }
    }
}
