package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The alerts' buttons, by index: 5 an order with a product the shop no longer has cannot be edited: its screen closes.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    private final Object target;
    private final int index;

    public DialogClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 5:
                ((Activity) target).finish();
                break;
            default:
        }
    }
}
