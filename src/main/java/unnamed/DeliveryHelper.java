package unnamed;

import android.content.Context;

import net.teltaza.kiotviet.io.model.DeliveryDetail;

import io.realm.Realm;

/** Remembers a delivery's partner and pickup address, which the next delivery starts from. */
public final class DeliveryHelper {

    private DeliveryHelper() {
    }

    public static void save(Context context, Realm realm, DeliveryDetail deliveryDetail) {
        context.getSharedPreferences("delivery", Context.MODE_PRIVATE).edit()
                .putLong("delivery_by", deliveryDetail.getDeliveryBy())
                .putLong("branch_taking_address_id", deliveryDetail.getBranchTakingAddressId())
                .apply();
    }
}
