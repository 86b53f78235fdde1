package unnamed;

import android.content.DialogInterface;

import net.teltaza.kiotviet.ui.InvoiceDetailActivity;

/** "Offline mode" of a screen's no-network dialog: 6, the cart turns offline mode on and goes to the pay step. */
public class OfflineModeListener implements DialogInterface.OnClickListener {
    private final Object target;
    private final int index;

    public OfflineModeListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 6: {
                InvoiceDetailActivity activity = (InvoiceDetailActivity) target;
                SessionManager.setOfflineMode(activity, true);
                SessionManager.setOfflineModeTime(activity, DateUtil.now());
                activity.openPayInvoice();
                break;
            }
            default:
        }
    }
}
