/*
 * Stores an order line in Realm and maps most of its fields to JSON. Fields marked @JsonIgnore,
 * such as positionInList, quantityTemp, productQuantity and reserved, are stored but never sent.
 * An InvoiceDetail built from this line copies most of its fields. It sets its own quantity, and
 * its quantityTemp, to this line's quantity minus deliveryQty.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A line of an order being edited on this device.
 */
open class OrderDetail : RealmObject() {
    @PrimaryKey
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("OrderId")
    var orderId: Long = 0

    /** The place of the line in the list; the unit lines of a product share their master's. */
    @JsonIgnore
    var positionInList: Int = 0

    /** False for a line of another unit of a product listed above it. */
    @get:JsonProperty("IsMaster")
    @set:JsonProperty("IsMaster")
    var isMaster: Boolean = true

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

    @JsonProperty("CategoryId")
    var categoryId: Long = 0

    @JsonProperty("Price")
    var price: Double = 0.0

    @JsonProperty("OriginPrice")
    var originPrice: Double = 0.0

    @JsonProperty("UnitPrice")
    var unitPrice: Double = 0.0

    @JsonProperty("SellPrice")
    var sellPrice: Double = 0.0

    @JsonProperty("Discount")
    var discount: Double = 0.0

    @JsonProperty("DiscountRatio")
    var discountRatio: Double = 0.0

    /**
     * Example: a quantity of 5 with a deliveryQty of 2 gives an invoice line quantity of 3.
     */
    @JsonProperty("Quantity")
    var quantity: Double = 0.0

    /**
     * Local only; an invoice line built from this order line does not copy it but derives its own
     * from the remaining quantity.
     */
    @JsonIgnore
    var quantityTemp: Double = 0.0

    @JsonProperty("DeliveryQty")
    var deliveryQty: Double = 0.0

    @JsonProperty("SubTotal")
    var subTotal: Double = 0.0

    @JsonProperty("Note")
    var note: String? = null

    @JsonProperty("Weight")
    var weight: Double = 0.0

    /**
     * Both stock fields are local only, but they are copied into an InvoiceDetail made from this
     * line.
     */
    @JsonIgnore
    var productQuantity: Double = 0.0

    @JsonIgnore
    var reserved: Double = 0.0

    /**
     * Is-prefixed Booleans carry the JSON name on both getter and setter, so Jackson sees a single
     * property under that name.
     */
    @get:JsonProperty("IsRewardPoint")
    @set:JsonProperty("IsRewardPoint")
    var isRewardPoint: Boolean = false

    @get:JsonProperty("IsProductSerialImei")
    @set:JsonProperty("IsProductSerialImei")
    var isProductSerialImei: Boolean = false

    @get:JsonProperty("IsBatchExpireControl")
    @set:JsonProperty("IsBatchExpireControl")
    var isBatchExpireControl: Boolean = false

    /** Comma-separated serial or IMEI numbers. */
    @JsonProperty("SerialNumbers")
    var serialNumbers: String? = null

    @JsonProperty("ProductBatchExpireId")
    var productBatchExpireId: Long = 0

    @JsonProperty("GroupIdBatchExpires")
    var groupIdBatchExpires: String? = null

    /**
     * salePromotionId, categoryId, originPrice, subTotal and the formula fields are not copied
     * into an InvoiceDetail made from this line.
     */
    @JsonProperty("SalePromotionId")
    var salePromotionId: Long = 0

    @JsonProperty("ProductFormulaHistoryId")
    var productFormulaHistoryId: Long = 0

    /**
     * Formula has id as its primary key, so lines naming the same formula id share one stored row.
     */
    @JsonProperty("Formulas")
    var formulas: RealmList<Formula> = RealmList()
}
