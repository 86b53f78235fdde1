package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The body that adds a shelf.
 */
class ProductPositionCreator {
    @JsonProperty("Name")
    var name: String? = null
}
