package unnamed;

import com.fasterxml.jackson.core.JsonProcessingException;

import net.teltaza.kiotviet.io.model.PickupAddress;

/** A pickup address as the JSON a delivery keeps of it. */
public final class AddressJsonHelper {

    private AddressJsonHelper() {
    }

    public static String toJson(PickupAddress address) {
        try {
            return ApiClientFactory.MAPPER.writeValueAsString(address);
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
