package unnamed;

import android.content.DialogInterface;

/**
 * The cancel button of the delivery template chooser: it only closes the dialog.
 */
public final class PrintDialogActions implements DialogInterface.OnClickListener {

    public static final PrintDialogActions INSTANCE = new PrintDialogActions();

    private PrintDialogActions() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
