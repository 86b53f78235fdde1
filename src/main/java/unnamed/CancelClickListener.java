package unnamed;

import android.content.DialogInterface;

/**
 * The dialogs' cancel buttons, by index: 2 the product preview's storage question closes and nothing is saved.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {

    private final Object target;
    private final int index;

    public CancelClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 2:
                dialog.dismiss();
                break;
            default:
        }
    }
}
