/*
 * Holds the product, quantity, price, discount and note as public fields. @JvmField drops the
 * getters and setters, so Java code and Jackson both work on the fields directly.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A line of an uploaded order or invoice.
 */
class InvoiceDetailWrapper {
    @JvmField
    @JsonProperty("ProductId")
    var productId: Long = 0

    @JvmField
    @JsonProperty("ProductCode")
    var productCode: String? = null

    @JvmField
    @JsonProperty("ProductName")
    var productName: String? = null

    @JvmField
    @JsonProperty("Quantity")
    var quantity: Double = 0.0

    @JvmField
    @JsonProperty("Price")
    var price: Double = 0.0

    @JvmField
    @JsonProperty("Discount")
    var discount: Double = 0.0

    @JvmField
    @JsonProperty("Note")
    var note: String? = null
}
