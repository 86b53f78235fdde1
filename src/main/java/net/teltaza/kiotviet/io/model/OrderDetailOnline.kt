package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.Ignore

/**
 * A line of an order as the server keeps it.
 */
open class OrderDetailOnline : RealmObject() {
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("OrderId")
    var orderId: Long = 0

    @JsonProperty("ProductId")
    var productId: Long = 0

    @JsonProperty("ProductCode")
    var productCode: String? = null

    @JsonProperty("ProductName")
    var productName: String? = null

    /** The product's short name. */
    @JsonProperty("ProductSName")
    var productSName: String? = null

    /** Null or true for a master line, false for a line of another unit of the product. */
    @get:JsonProperty("IsMaster")
    @set:JsonProperty("IsMaster")
    var isMaster: Boolean? = null

    @JsonProperty("Unit")
    var unit: String? = null

    @JsonProperty("ProductUnit")
    var productUnit: String? = null

    @JsonProperty("ProductShelvesStr")
    var productShelvesStr: String? = null

    @JsonProperty("Price")
    var price: Double = 0.0

    @JsonProperty("Discount")
    var discount: Double = 0.0

    @JsonProperty("DiscountRatio")
    var discountRatio: Double = 0.0

    @JsonProperty("Quantity")
    var quantity: Double = 0.0

    /** How much of the line has been delivered (invoiced) already. */
    @JsonProperty("DeliveryQty")
    var deliveryQty: Double = 0.0

    @JsonProperty("SubTotal")
    var subTotal: Double = 0.0

    @JsonProperty("Note")
    var note: String? = null

    @JsonProperty("SalePromotionId")
    var salePromotionId: Long = 0

    @JsonProperty("ProductFormulaHistoryId")
    var productFormulaHistoryId: Long = 0

    @Ignore
    @JsonProperty("ProductFormulaHistories")
    var productFormulaHistories: ProductFormulaHistory? = null

    /** The formulas the line was made with. */
    class ProductFormulaHistory {
        /** A JSON list of Formula. */
        @JsonProperty("MaterialIds")
        var materialIds: String? = null
    }
}
