package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One entry of a delivery detail's ServiceAdd JSON list.
 */
class DeliveryServiceAdd {
    @JsonProperty("Code")
    var code: String? = null

    @JsonProperty("Value")
    var value: String? = null
}
