package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject

/**
 * The price of one product in one price book.
 */
open class PriceBookItem : RealmObject() {
    @JsonProperty("PriceBookId")
    var priceBookId: Long = 0

    @JsonProperty("ProductId")
    var productId: Long = 0

    @JsonProperty("Price")
    var price: Double = 0.0
}
