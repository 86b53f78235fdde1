package unnamed;

import androidx.lifecycle.Observer;

import net.teltaza.kiotviet.ui.InvoiceHistoryDetailActivity;

import kv.miniapp.standard.MiniApp;

/**
 * Takes the loaded mini app's payment QR code for the detail screen's bills.
 */
public class MiniAppStateObserver implements Observer<MiniApp> {

    private final InvoiceHistoryDetailActivity activity;

    public MiniAppStateObserver(InvoiceHistoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(MiniApp miniApp) {
        if (miniApp != null) activity.qrcode = miniApp.getQrcode();
    }
}
