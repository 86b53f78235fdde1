/*
 * Stores a server order in Realm, reads it from JSON and implements InvoiceInterface with stored
 * fields so history lists can show it. It holds two line lists: orderDetails as received from the
 * server, and orderDetailsTemp of OrderDetail for local edits, which is stored but never sent.
 * saItemDetails and orderDetailForPrints are marked @Ignore, so they live only in memory and come
 * back empty or null on any instance read from Realm. Several @JsonIgnore fields, such as the temp
 * totals and the offline and uploaded flags, are stored locally only.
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
 * An order as the server keeps it. The order being edited is a local copy with id -2, whose lines
 * are kept in orderDetailsTemp.
 */
open class OrderOnline : RealmObject(), InvoiceInterface {
    /**
     * As the primary key, this allows one stored order per id, so the edit copy with id -2 exists
     * at most once in Realm.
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

    /**
     * A local time value kept beside purchaseDate; it is stored but not sent.
     */
    @JsonIgnore
    var purchasedTime: Long = 0

    @JsonProperty("ModifiedDate")
    var modifiedDate: String? = null

    @JsonProperty("BranchId")
    var branchId: Long = 0

    @JsonProperty("SoldById")
    var soldById: Long = 0

    @JsonProperty("SaleChannelId")
    var saleChannelId: Long = 0

    @JsonProperty("CustomerId")
    override var customerId: Long = 0

    @JsonProperty("CustomerName")
    var customerName: String? = null

    @JsonProperty("PriceBookId")
    var priceBookId: Long = 0

    @JsonProperty("PricebookName")
    var pricebookName: String? = null

    /**
     * The ignore sits on the getter and setter because Jackson names an is-prefixed Boolean from
     * its accessors.
     */
    @get:JsonIgnore
    @set:JsonIgnore
    var isSetPriceBookDefault: Boolean = false

    @JsonProperty("ActiveCustomerGroupId")
    var activeCustomerGroupId: Long = 0

    @JsonProperty("CustomerGroupDiscount")
    var customerGroupDiscount: Long = 0

    @JsonProperty("Description")
    var description: String? = null

    @JsonProperty("Discount")
    override var discount: Double = 0.0

    /**
     * discount, discountValue and discountRatio are separate JSON fields; nothing here derives one
     * from another.
     */
    @JsonProperty("DiscountValue")
    var discountValue: Double = 0.0

    @JsonProperty("DiscountRatio")
    var discountRatio: Double = 0.0

    @JsonIgnore
    var updatedDiscount: Boolean = false

    @JsonProperty("SubTotal")
    override var subTotal: Double = 0.0

    /**
     * Local working totals, stored by Realm but not sent.
     */
    @JsonIgnore
    var subTotalTemp: Double = 0.0

    @JsonIgnore
    var totalQuantityTemp: Double = 0.0

    @JsonProperty("Surcharge")
    override var surcharge: Double = 0.0

    @JsonProperty("Total")
    override var total: Double = 0.0

    @JsonProperty("TotalPayment")
    var totalPayment: Double = 0.0

    @JsonProperty("CustomerPay")
    var customerPay: Double = 0.0

    @JsonProperty("CustomerDebt")
    var customerDebt: Double = 0.0

    @JsonProperty("CustomerOldDebt")
    var customerOldDebt: Double = 0.0

    @JsonProperty("CurrentDebt")
    var currentDebt: Double = 0.0

    @JsonProperty("Point")
    override var point: Double = 0.0

    @JsonProperty("CustomerOldPoint")
    var customerOldPoint: Double = 0.0

    @JsonProperty("CustomerPoint")
    var customerPoint: Double = 0.0

    /** 1 when the order is delivered and paid on delivery, else 0. */
    @JsonProperty("UsingCod")
    var usingCod: Int = 0

    /**
     * Annotated on both accessors so the is-prefixed property still reads and writes ExcessAmount,
     * the name Invoice uses for excessAmount.
     */
    @get:JsonProperty("ExcessAmount")
    @set:JsonProperty("ExcessAmount")
    var isExcessAmount: Boolean = false

    /**
     * A local flag, stored but not sent.
     */
    @JsonIgnore
    var editOrder: Boolean = false

    /** Made on this device while offline. */
    @JsonIgnore
    var offline: Boolean = false

    /** An offline order that has since been uploaded. */
    @JsonIgnore
    var uploaded: Boolean = false

    /**
     * Server lines; nothing here copies them into orderDetailsTemp.
     */
    @JsonProperty("OrderDetails")
    var orderDetails: RealmList<OrderDetailOnline> = RealmList()

    /** The lines of the order being edited. */
    @JsonIgnore
    var orderDetailsTemp: RealmList<OrderDetail> = RealmList()

    @JsonProperty("Payments")
    var payments: RealmList<PaymentOnline> = RealmList()

    @JsonProperty("InvoicePromotions")
    override var invoicePromotions: RealmList<InvoicePromotion> = RealmList()

    @JsonProperty("InvoiceOrderSurcharges")
    var invoiceOrderSurcharges: RealmList<InvoiceOrderSurcharge> = RealmList()

    @JsonProperty("Warranties")
    var warranties: RealmList<Warranty> = RealmList()

    /**
     * setInvoiceDeliveries below writes this same field.
     */
    @JsonProperty("DeliveryDetail")
    override var deliveryDetail: DeliveryDetail? = null

    /** The lines being edited by product id. */
    @Ignore
    @JsonIgnore
    var saItemDetails: LongSparseArray<OrderDetail> = LongSparseArray()

    /** The server's lines, kept for printing. */
    @Ignore
    @JsonIgnore
    var orderDetailForPrints: List<OrderDetailOnline>? = null

    /**
     * A plain setter under another name; passing null removes the delivery link.
     */
    fun setInvoiceDeliveries(deliveryDetail: DeliveryDetail?) {
        this.deliveryDetail = deliveryDetail
    }

    /**
     * Counts only invoicePromotions; an order with surcharges or a discount but no promotion
     * entries returns false.
     */
    fun hasPromotion(): Boolean = invoicePromotions.isNotEmpty()

    /**
     * Only DELIVERING is listed; compare a stored status with DELIVERING.status, which is 2.
     */
    enum class OrderStatus(val status: Int) {
        DELIVERING(2)
    }
}
