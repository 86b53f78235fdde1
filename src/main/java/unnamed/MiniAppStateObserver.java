package unnamed;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import net.teltaza.kiotviet.ui.InvoiceHistoryDetailActivity;

import kv.miniapp.standard.MiniApp;

/**
 * Takes the loaded mini app's payment QR code for the detail screen's bills; the order screen's bills carry none.
 */
public class MiniAppStateObserver implements Observer<MiniApp> {

    private final LifecycleOwner activity;

    public MiniAppStateObserver(LifecycleOwner activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(MiniApp miniApp) {
        if (miniApp != null && activity instanceof InvoiceHistoryDetailActivity) {
            ((InvoiceHistoryDetailActivity) activity).qrcode = miniApp.getQrcode();
        }
    }
}
