/*
 * Stores one promotion entry of an invoice or order in Realm, keyed by id and read from JSON.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class InvoicePromotion : RealmObject() {
    @PrimaryKey
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("RelatedProductId")
    var relatedProductId: Long = 0

    @JsonProperty("SalePromotionId")
    var salePromotionId: Long = 0

    /**
     * Kept as the raw string received.
     */
    @JsonProperty("PromotionInfo")
    var promotionInfo: String? = null
}
