package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One entity of a promotion check with the promotions that apply to it. The promotions are only
 * passed on as JSON, so they are kept as read.
 */
class ProductWithPromotion {
    @JsonProperty("SalePromotions")
    var salePromotions: List<Any> = ArrayList()
}
