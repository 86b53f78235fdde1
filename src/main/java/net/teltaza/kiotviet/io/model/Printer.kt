package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A receipt printer set up on this device. The list is kept in preferences as JSON.
 */
class Printer {
    @JsonProperty("Id")
    var id: Int = 0

    @JsonProperty("Name")
    var name: String? = null

    /** The connection, as an index of R.array.printer_kinds: 0 Wi-Fi/LAN, 1 Bluetooth, 2 USB. */
    @JsonProperty("Type")
    var type: Int = 0

    /** The IP address or MAC address the printer is reached at. */
    @JsonProperty("Address")
    var address: String? = null
}
