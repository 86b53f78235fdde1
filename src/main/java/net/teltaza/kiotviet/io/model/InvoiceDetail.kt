package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A line of a local invoice.
 */
open class InvoiceDetail() : RealmObject() {
    @PrimaryKey
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("ProductId")
    var productId: Long = 0

    @JsonProperty("ProductCode")
    var productCode: String? = null

    @JsonProperty("ProductName")
    var productName: String? = null

    @JsonProperty("ProductFullName")
    var productFullName: String? = null

    @JsonProperty("ProductUnit")
    var productUnit: String? = null

    @JsonProperty("ProductAttrs")
    var productAttrs: String? = null

    /** False for a line of another unit of a product listed above it. */
    @get:JsonProperty("IsMaster")
    @set:JsonProperty("IsMaster")
    var isMaster: Boolean = true

    @JsonProperty("Quantity")
    var quantity: Double = 0.0

    /** The most that may be put on the line (for a line from an order, what is left to deliver). */
    @JsonIgnore
    var quantityTemp: Double = 0.0

    @JsonProperty("Price")
    var price: Double = 0.0

    @JsonProperty("UnitPrice")
    var unitPrice: Double = 0.0

    @JsonProperty("SellPrice")
    var sellPrice: Double = 0.0

    @JsonProperty("Discount")
    var discount: Double = 0.0

    @JsonProperty("DiscountRatio")
    var discountRatio: Double = 0.0

    @JsonProperty("Note")
    var note: String? = null

    @JsonProperty("Weight")
    var weight: Double = 0.0

    /** The product's stock on hand when the line was made. */
    @JsonIgnore
    var productQuantity: Double = 0.0

    @JsonIgnore
    var reserved: Double = 0.0

    @get:JsonProperty("IsRewardPoint")
    @set:JsonProperty("IsRewardPoint")
    var isRewardPoint: Boolean = false

    @get:JsonProperty("IsUsePoint")
    @set:JsonProperty("IsUsePoint")
    var isUsePoint: Boolean = false

    @get:JsonProperty("IsProductSerialImei")
    @set:JsonProperty("IsProductSerialImei")
    var isProductSerialImei: Boolean = false

    /** Comma-separated serial or IMEI numbers. */
    @JsonProperty("SerialNumbers")
    var serialNumbers: String? = null

    @get:JsonProperty("IsBatchExpireControl")
    @set:JsonProperty("IsBatchExpireControl")
    var isBatchExpireControl: Boolean = false

    @JsonProperty("ProductBatchExpireId")
    var productBatchExpireId: Long = 0

    @JsonProperty("GroupIdBatchExpires")
    var groupIdBatchExpires: String? = null

    /** A line for what is left to deliver of an order line. */
    constructor(detail: OrderDetail) : this() {
        productId = detail.productId
        productCode = detail.productCode
        productName = detail.productName
        productFullName = detail.productFullName
        productUnit = detail.productUnit
        productAttrs = detail.productAttrs
        isMaster = detail.isMaster
        quantity = detail.quantity - detail.deliveryQty
        quantityTemp = quantity
        price = detail.price
        unitPrice = detail.unitPrice
        sellPrice = detail.sellPrice
        discount = detail.discount
        discountRatio = detail.discountRatio
        note = detail.note
        weight = detail.weight
        productQuantity = detail.productQuantity
        reserved = detail.reserved
        isRewardPoint = detail.isRewardPoint
        isProductSerialImei = detail.isProductSerialImei
        isBatchExpireControl = detail.isBatchExpireControl
        productBatchExpireId = detail.productBatchExpireId
        groupIdBatchExpires = detail.groupIdBatchExpires
    }
}
