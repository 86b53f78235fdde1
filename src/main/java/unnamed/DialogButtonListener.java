package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import net.teltaza.kiotviet.ui.InvoiceDetailActivity;

/** A button of a screen's alert dialog: 5, "settings" of the cart's no-network dialog opens the network settings. */
public class DialogButtonListener implements DialogInterface.OnClickListener {
    private final Object target;
    private final int index;

    public DialogButtonListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 5:
                ((InvoiceDetailActivity) target).startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                break;
            default:
        }
    }
}
