package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A trademark a product is sold under.
 */
class TradeMark {
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Name")
    var name: String = ""
}
