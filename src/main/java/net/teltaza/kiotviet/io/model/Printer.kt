package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A receipt printer set up on this device. The list is kept in preferences as JSON.
 */
class Printer {
    @JsonProperty("Id")
    var id: Int = 0
}
