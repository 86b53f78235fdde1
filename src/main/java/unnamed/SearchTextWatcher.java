package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import net.teltaza.kiotviet.io.model.PickupAddress;
import net.teltaza.kiotviet.ui.SelectPickupAddressActivity;

import java.util.Locale;

/**
 * The search boxes of the lists: the pickup addresses are narrowed to those whose address, ward, district, province
 * or phone holds the text, without regard to case or accents.
 */
public final class SearchTextWatcher implements TextWatcher {

    private final Object target;

    public SearchTextWatcher(Object target) {
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (target instanceof SelectPickupAddressActivity) {
            SelectPickupAddressActivity activity = (SelectPickupAddressActivity) target;
            String text = StringUtil.unsign(s.toString().trim()).toLowerCase(Locale.ROOT);
            activity.filteredAddresses.clear();
            for (PickupAddress address : activity.addresses) {
                if (StringUtil.unsign(address.getFormatAddress()).toLowerCase(Locale.ROOT).contains(text)) activity.filteredAddresses.add(address);
            }
            activity.adapter.items = activity.filteredAddresses;
            activity.adapter.notifyDataSetChanged();
        }
    }
}
