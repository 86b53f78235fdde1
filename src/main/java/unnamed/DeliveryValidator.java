package unnamed;

import android.text.TextUtils;

import net.teltaza.kiotviet.io.model.DeliveryDetail;

/** The checks of a delivery. */
public final class DeliveryValidator {

    private DeliveryValidator() {
    }

    /** A delivery partner was chosen. */
    public static boolean hasDeliveryPartner(DeliveryDetail deliveryDetail) {
        return deliveryDetail != null && !TextUtils.isEmpty(deliveryDetail.getPartnerCode());
    }
}
