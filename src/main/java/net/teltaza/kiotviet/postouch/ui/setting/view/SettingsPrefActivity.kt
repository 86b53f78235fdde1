package net.teltaza.kiotviet.postouch.ui.setting.view

import net.teltaza.kiotviet.io.model.Printer

/**
 * The phone settings' holder of the printer list that the add-printer dialog fills and the settings screens save.
 */
class SettingsPrefActivity {
    companion object {
        var printers: MutableList<Printer>? = null
    }
}
