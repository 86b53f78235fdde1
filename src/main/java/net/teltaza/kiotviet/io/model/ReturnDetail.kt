package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.Realm
import io.realm.RealmObject
import net.teltaza.kiotviet.util.Util

/**
 * A line of a return.
 */
open class ReturnDetail() : RealmObject() {
    @JsonProperty("Id")
    var id: Long = 0

    /** The invoice line it returns; 0 on a quick return. */
    @JsonProperty("InvoiceDetailId")
    var invoiceDetailId: Long = 0

    @JsonProperty("ProductId")
    var productId: Long = 0

    @JsonProperty("ProductCode")
    var productCode: String? = null

    @JsonProperty("ProductName")
    var productName: String? = null

    @JsonProperty("Quantity")
    var quantity: Double = 0.0

    /** The most that may be returned: what was sold less what was returned before. */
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

    @JsonIgnore
    var productQuantity: Double = 0.0

    @JsonIgnore
    var reserved: Double = 0.0

    @get:JsonIgnore
    @set:JsonIgnore
    var isProductSerialImei: Boolean = false

    @get:JsonIgnore
    @set:JsonIgnore
    var isBatchExpireControl: Boolean = false

    /** Comma-separated serial or IMEI numbers. */
    @JsonProperty("SerialNumbers")
    var serialNumbers: String? = null

    @JsonProperty("ProductBatchExpireId")
    var productBatchExpireId: Long = 0

    @JsonProperty("GroupIdBatchExpires")
    var groupIdBatchExpires: String? = null

    /** A line returning an invoice line, under the next free id, with nothing returned yet. */
    constructor(realm: Realm, line: InvoiceDetailOnline) : this() {
        id = Util.nextId(realm, ReturnDetail::class.java, "id")
        invoiceDetailId = line.id
        productId = line.productId
        productCode = line.productCode
        productName = line.productName
        price = line.price
        unitPrice = line.price
        discount = line.discount
        discountRatio = line.discountRatio
        sellPrice = line.price - line.discount
        quantityTemp = line.quantity - line.returnQuantity
    }
}
