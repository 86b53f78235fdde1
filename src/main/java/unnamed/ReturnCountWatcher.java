package unnamed;

import net.teltaza.kiotviet.postouch.ui.setting.view.SettingsTabletActivity;

/** Watches the return copy count of the settings screen, as BillCountWatcher does the invoice's. */
public class ReturnCountWatcher extends BillCountWatcher {

    public ReturnCountWatcher(SettingsTabletActivity activity) {
        super(activity);
    }
}
