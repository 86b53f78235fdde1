/*
 * Stores a server invoice in Realm, reads it from JSON and implements InvoiceInterface so history
 * lists can handle it like the other document types. It overrides the interface's id, code,
 * status, totals, points, promotions and delivery with stored fields, so the interface defaults of
 * 0 or null do not apply. Two local flags, left out of JSON, mark an invoice made offline and
 * whether it has since been uploaded. @JvmName gives the first of them a Java getter named
 * isOffline.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * An invoice as the server keeps it; one made offline is kept with offline set until uploaded.
 */
open class InvoiceOnline : RealmObject(), InvoiceInterface {
    /**
     * Primary key and also the interface's id, which iGetId returns by default.
     */
    @PrimaryKey
    @JsonProperty("Id")
    override var id: Long = 0

    @JsonProperty("Code")
    override var code: String? = null

    @JsonProperty("Status")
    override var status: Int = 0

    @JsonProperty("CreatedDate")
    var createdDate: String? = null

    @JsonProperty("PurchaseDate")
    override var purchaseDate: String? = null

    @JsonProperty("CustomerId")
    override var customerId: Long = 0

    @JsonProperty("CustomerName")
    var customerName: String? = null

    @JsonProperty("CustomerCode")
    var customerCode: String? = null

    @JsonProperty("SoldById")
    var soldById: Long = 0

    /**
     * Held as a nested PriceBook object, whereas the local Invoice keeps only priceBookId.
     */
    @JsonProperty("PriceBook")
    var priceBook: PriceBook? = null

    @JsonProperty("SaleChannelId")
    var saleChannelId: Long = 0

    @JsonProperty("Description")
    var description: String? = null

    @JsonProperty("Total")
    override var total: Double = 0.0

    @JsonProperty("SubTotal")
    override var subTotal: Double = 0.0

    @JsonProperty("Surcharge")
    override var surcharge: Double = 0.0

    @JsonProperty("Discount")
    override var discount: Double = 0.0

    @JsonProperty("AdvancePayment")
    var advancePayment: Double = 0.0

    @JsonProperty("CustomerDebt")
    var customerDebt: Double = 0.0

    @JsonProperty("CustomerOldDebt")
    var customerOldDebt: Double = 0.0

    @JsonProperty("Point")
    override var point: Double = 0.0

    @JsonProperty("CustomerOldPoint")
    var customerOldPoint: Double = 0.0

    @JsonProperty("CustomerPoint")
    var customerPoint: Double = 0.0

    /**
     * Server lines use InvoiceDetailOnline and payments use PaymentOnline, not the types the local
     * Invoice uses.
     */
    @JsonProperty("InvoiceDetails")
    var invoiceDetails: RealmList<InvoiceDetailOnline> = RealmList()

    @JsonProperty("Payments")
    var payments: RealmList<PaymentOnline> = RealmList()

    @JsonProperty("InvoiceOrderSurcharges")
    var invoiceOrderSurcharges: RealmList<InvoiceOrderSurcharge> = RealmList()

    /**
     * Overrides the interface's nullable list with a non-null RealmList, so callers here always
     * get a list.
     */
    @JsonProperty("InvoicePromotions")
    override var invoicePromotions: RealmList<InvoicePromotion> = RealmList()

    @JsonProperty("DeliveryDetail")
    override var deliveryDetail: DeliveryDetail? = null

    /** Made on this device while offline. */
    @JsonIgnore
    @get:JvmName("isOffline")
    var offline: Boolean = false

    /** An offline invoice that has since been uploaded. */
    @JsonIgnore
    var uploaded: Boolean = false
}
