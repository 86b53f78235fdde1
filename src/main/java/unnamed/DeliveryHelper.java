package unnamed;

import android.content.Context;
import android.text.TextUtils;

import net.teltaza.kiotviet.io.model.DeliveryDetail;
import net.teltaza.kiotviet.io.model.PickupAddress;

import io.realm.Realm;

/** Keeps a delivery's pickup address, so that the delivery screen offers it again. Runs inside a transaction. */
public final class DeliveryHelper {

    private DeliveryHelper() {
    }

    public static void save(Context context, Realm realm, DeliveryDetail deliveryDetail) {
        if (TextUtils.isEmpty(deliveryDetail.getBranchTakingAddressJson())) return;
        try {
            PickupAddress address = ApiClientFactory.MAPPER.readValue(deliveryDetail.getBranchTakingAddressJson(), PickupAddress.class);
            realm.copyToRealmOrUpdate(address);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }
}
