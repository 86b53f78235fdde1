/*
 * Stores an invoice made on the device in Realm and serialises it with Jackson for upload. Its
 * primary key localId and the other @JsonIgnore fields stay on the device. The lines, surcharges,
 * promotions, payments, warranties and the optional delivery go out as nested JSON.
 * saInvoiceDetails is neither stored nor sent: it is an in-memory map by product id, and any
 * instance read back from Realm holds it empty.
 */
package net.teltaza.kiotviet.io.model

import androidx.collection.LongSparseArray
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

/**
 * An invoice being made on this device, kept under its local id until it is uploaded.
 */
open class Invoice : RealmObject() {
    /**
     * Primary key, kept out of JSON, so the upload body carries no id of its own.
     */
    @PrimaryKey
    @JsonIgnore
    var localId: Long = 0

    @JsonProperty("Type")
    var type: Int = 0

    @JsonProperty("Status")
    var status: Int = 0

    @JsonProperty("OrderId")
    var orderId: Long = 0

    @JsonIgnore
    var orderLocalId: Long = 0

    @JsonProperty("OrderCode")
    var orderCode: String? = null

    @JsonProperty("BranchId")
    var branchId: Long = 0

    @JsonProperty("CustomerId")
    var customerId: Long = 0

    @JsonProperty("CustomerName")
    var customerName: String? = null

    @JsonProperty("SoldById")
    var soldById: Long = 0

    @JsonProperty("PriceBookId")
    var priceBookId: Long = 0

    /**
     * The ignore sits on the getter and setter because Jackson names an is-prefixed Boolean after
     * its accessors, not after its field.
     */
    @get:JsonIgnore
    @set:JsonIgnore
    var isSetPriceBookDefault: Boolean = false

    @JsonProperty("SaleChannelId")
    var saleChannelId: Long = 0

    @JsonProperty("Description")
    var description: String? = null

    @JsonProperty("PurchaseDate")
    var purchaseDate: String? = null

    /**
     * Local timestamps kept in Realm only; purchaseDate is the string that is sent.
     */
    @JsonIgnore
    var purchasedTime: Long = 0

    @JsonIgnore
    var createdTime: Long = 0

    @JsonProperty("Discount")
    var discount: Double = 0.0

    @JsonProperty("DiscountRatio")
    var discountRatio: Double = 0.0

    @JsonIgnore
    var updatedDiscount: Boolean = false

    @JsonIgnore
    var customerGroupDiscount: Long = 0

    @JsonProperty("Surcharge")
    var surcharge: Double = 0.0

    @get:JsonIgnore
    @set:JsonIgnore
    var isAddSurcharge: Boolean = false

    @JsonProperty("TotalPayment")
    var totalPayment: Double = 0.0

    @JsonProperty("CustomerPay")
    var customerPay: Double = 0.0

    @JsonProperty("ExcessAmount")
    var excessAmount: Boolean = false

    @JsonProperty("Point")
    var point: Double = 0.0

    @JsonIgnore
    var quantity: Double = 0.0

    @JsonProperty("SubTotal")
    var subTotal: Double = 0.0

    /** 1 when the invoice is delivered and paid on delivery, else 0. */
    @JsonProperty("UsingCod")
    var usingCod: Int = 0

    @JsonProperty("DeliveryDetail")
    var deliveryDetail: DeliveryDetail? = null

    /**
     * Realm stores these lists; a new invoice starts with empty ones, so the Kotlin type
     * guarantees they are never null.
     */
    @JsonProperty("InvoiceDetails")
    var invoiceDetails: RealmList<InvoiceDetail> = RealmList()

    @JsonProperty("InvoiceOrderSurcharges")
    var invoiceOrderSurcharges: RealmList<InvoiceOrderSurcharge> = RealmList()

    @JsonProperty("InvoicePromotions")
    var invoicePromotions: RealmList<InvoicePromotion> = RealmList()

    @get:JsonIgnore
    @set:JsonIgnore
    var isHavePromoOrderOnline: Boolean = false

    @JsonProperty("Payments")
    var payments: RealmList<Payment> = RealmList()

    @JsonProperty("Warranties")
    var warranties: RealmList<Warranty> = RealmList()

    /** The lines by product id. */
    @Ignore
    @JsonIgnore
    var saInvoiceDetails: LongSparseArray<InvoiceDetail> = LongSparseArray()

    /** The lines under the name the upload code uses. */
    @get:JsonIgnore
    val itemDetails: RealmList<InvoiceDetail>
        get() = invoiceDetails

    /**
     * Only the value 1 counts; 0 or any other number gives false.
     */
    fun isUsingCod(): Boolean = usingCod == 1

    /**
     * True as soon as one promotion is listed; surcharges and discounts do not count.
     */
    fun hasPromotion(): Boolean = invoicePromotions.isNotEmpty()
}
