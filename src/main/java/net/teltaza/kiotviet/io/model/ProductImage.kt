package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject

open class ProductImage() : RealmObject() {
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("ProductId")
    var productId: Long = 0

    /** The image's URL, or a local file path until it is uploaded. */
    @JsonProperty("Image")
    var image: String? = null

    constructor(image: String?) : this() {
        this.image = image
    }
}
