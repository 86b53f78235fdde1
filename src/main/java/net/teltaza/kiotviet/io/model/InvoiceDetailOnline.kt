/*
 * Holds one invoice line from the server in Realm, read from JSON, with its quantity, price,
 * discount, subtotal and returned amounts. It has no primary key, so Realm keeps each saved line
 * as its own row even when ids repeat.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject

/**
 * A line of an invoice as the server keeps it.
 */
open class InvoiceDetailOnline : RealmObject() {
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("ProductId")
    var productId: Long = 0

    @JsonProperty("ProductCode")
    var productCode: String? = null

    @JsonProperty("ProductName")
    var productName: String? = null

    @JsonProperty("Quantity")
    var quantity: Double = 0.0

    /** How much of the line has been returned already. */
    @JsonProperty("ReturnQuantity")
    var returnQuantity: Double = 0.0

    @JsonProperty("Price")
    var price: Double = 0.0

    @JsonProperty("Discount")
    var discount: Double = 0.0

    @JsonProperty("DiscountRatio")
    var discountRatio: Double = 0.0

    @JsonProperty("SubTotal")
    var subTotal: Double = 0.0

    @JsonProperty("SerialNumbers")
    var serialNumbers: String? = null

    /**
     * A separate string from serialNumbers; nothing here keeps the two in step.
     */
    @JsonProperty("ReturnedSerialNumbers")
    var returnedSerialNumbers: String? = null

    @JsonProperty("SalePromotionId")
    var salePromotionId: Long = 0

    /**
     * Stays 0 when the JSON has no OrderDetailId.
     */
    @JsonProperty("OrderDetailId")
    var orderDetailId: Long = 0

    @JsonProperty("ProductBatchExpireId")
    var productBatchExpireId: Long = 0
}
