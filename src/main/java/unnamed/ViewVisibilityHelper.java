package unnamed;

import android.view.View;

import com.fasterxml.jackson.core.JsonProcessingException;

import net.teltaza.kiotviet.io.model.PickupAddress;

/** Shows or hides a view, and turns a pickup address into the JSON that a delivery keeps and back. */
public final class ViewVisibilityHelper {

    private ViewVisibilityHelper() {
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static String toJson(Object value) {
        try {
            return ApiClientFactory.MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static PickupAddress fromJson(String json) {
        try {
            return ApiClientFactory.MAPPER.readValue(json, PickupAddress.class);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
