package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject

/**
 * A shelf a product is placed on, as listed in the product.
 */
open class Position() : RealmObject() {
    @JsonProperty("ShelvesId")
    var shelvesId: Long = 0

    @JsonProperty("Name")
    var name: String? = null

    constructor(shelvesId: Long, name: String?) : this() {
        this.shelvesId = shelvesId
        this.name = name
    }
}
