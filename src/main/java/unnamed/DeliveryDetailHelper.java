package unnamed;

import net.teltaza.kiotviet.io.model.DeliveryDetail;

/** A delivery as it is sent: no COD price unless it is set. */
public final class DeliveryDetailHelper {

    private DeliveryDetailHelper() {
    }

    public static void normalize(DeliveryDetail deliveryDetail) {
        if (deliveryDetail == null) return;
        if (deliveryDetail.getUsingPriceCod() < 0) deliveryDetail.setUsingPriceCod(0);
    }
}
