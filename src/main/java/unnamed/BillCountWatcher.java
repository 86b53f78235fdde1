package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import net.teltaza.kiotviet.postouch.ui.setting.view.SettingsTabletActivity;

/** Watches the invoice copy count of the settings screen: an edit marks the settings changed. */
public class BillCountWatcher implements TextWatcher {

    private final SettingsTabletActivity activity;

    public BillCountWatcher(SettingsTabletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.setDirty(true);
    }
}
