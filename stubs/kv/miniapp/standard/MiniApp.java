// Stand-in for the mini-app runtime kv.miniapp.standard, an outside service that runs the shop's partner mini apps:
// this one runs none, so it has no payment QR code to give to a bill.
package kv.miniapp.standard;

import com.teltaza.mykiot.data.model.QrcodeMyKiot;

public class MiniApp {

    private final int type;

    public MiniApp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** The payment QR code the mini app gives for bills: none. */
    public QrcodeMyKiot getQrcode() {
        return null;
    }
}
