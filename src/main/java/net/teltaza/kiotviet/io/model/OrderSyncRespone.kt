package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * What the server made of one uploaded offline order: the id it was kept under on the device, and its own.
 */
class OrderSyncRespone {
    @JsonProperty("LocalId")
    var localId: Long = 0

    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Code")
    var code: String? = null
}
