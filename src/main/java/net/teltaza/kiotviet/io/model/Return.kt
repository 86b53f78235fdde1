/*
 * Defines a return record that is stored locally through Realm and read from or written to JSON
 * through Jackson, with each persisted property mapped to a capitalized JSON key. It plugs into
 * the shared invoice-upload contract. It answers that contract's queries from its own fields, such
 * as id, customer, payments and return details, or with fixed values where a return has no
 * equivalent: no VAT, no order creation and no point payment. An in-memory sparse array of details
 * sits beside the persisted detail list. The companion constants give Realm query code the field
 * names to filter on.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.fasterxml.jackson.annotation.JsonRootName
import androidx.collection.LongSparseArray
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

/**
 * The root name only takes effect when the mapper wraps root values. NON_NULL drops null
 * properties on write, and the listed order governs those listed names that are actually
 * serialized, with any other properties written after them.
 */
@JsonRootName("Return")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder(
    "ReturnDiscount",
    "CustomerName",
    "CustomerCode",
    "TotalReturn",
    "CustomerId",
    "PaymentId",
    "Id",
    "Code",
    "BranchId",
    "CreatedDate",
    "PurchaseDate",
    "CreatedBy",
    "Status",
    "Description",
    "RetailerId",
    "InvoiceId",
    "ReturnDate",
    "ReceivedById",
    "ReturnFee",
    "ReturnTotal",
    "ReturnPoint",
    "Uuid",
    "ReturnDetails",
    "Payments",
    "Invoice"
) open class Return : RealmObject(), UploadInvoiceInterface {

    @JsonIgnore
    var valid: Boolean = false

    @JsonIgnore
    var loaded: Boolean = false

    @JsonIgnore
    var managed: Boolean = false

    @JsonProperty("SaleChannelId")
    @get:JsonProperty("SaleChannelId")
    @set:JsonProperty("SaleChannelId")
    var saleChannelId: Long = 0

    @JsonProperty("BranchId")
    @get:JsonProperty("BranchId")
    @set:JsonProperty("BranchId")
    var branchId: Long = 0

    @JsonProperty("BranchName")
    @get:JsonProperty("BranchName")
    @set:JsonProperty("BranchName")
    var branchName: String? = null

    /**
     * NON_DEFAULT overrides the class-level rule, so a customerId of 0 is left out of the JSON
     * entirely instead of being sent as 0.
     */
    @JsonProperty("CustomerId")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @get:JsonProperty("CustomerId")
    @set:JsonProperty("CustomerId")
    override var customerId: Long = 0

    @JsonProperty("InvoiceId")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @get:JsonProperty("InvoiceId")
    @set:JsonProperty("InvoiceId")
    var invoiceId: Long = 0

    /**
     * This is a local-only invoice link that Realm keeps but Jackson never writes; the
     * INVOICE_ID_TEMP constant names it for queries.
     */
    @JsonIgnore
    @get:JsonIgnore
    @set:JsonIgnore
    var invoiceIdTemp: Long = 0

    @JsonProperty("Surcharge")
    @get:JsonProperty("Surcharge")
    @set:JsonProperty("Surcharge")
    var surcharge: Double = 0.0

    /**
     * As with the other NON_DEFAULT fields, a return total of 0.0 or a point value of 0 is omitted
     * from the output rather than written.
     */
    @JsonProperty("ReturnTotal")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @get:JsonProperty("ReturnTotal")
    @set:JsonProperty("ReturnTotal")
    var returnTotal: Double = 0.0

    @JsonProperty("ReturnPoint")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @get:JsonProperty("ReturnPoint")
    @set:JsonProperty("ReturnPoint")
    var returnPoint: Int = 0

    @JsonProperty("ReturnFee")
    @get:JsonProperty("ReturnFee")
    @set:JsonProperty("ReturnFee")
    var returnFee: Double = 0.0

    @JsonProperty("Status")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @get:JsonProperty("Status")
    @set:JsonProperty("Status")
    var status: Int = 0

    @JsonProperty("ReturnDate")
    @get:JsonProperty("ReturnDate")
    @set:JsonProperty("ReturnDate")
    var returnDate: String? = null

    @JsonProperty("Uuid")
    @get:JsonProperty("Uuid")
    @set:JsonProperty("Uuid")
    var uuid: String? = null

    @JsonProperty("ReceivedById")
    @get:JsonProperty("ReceivedById")
    @set:JsonProperty("ReceivedById")
    var receivedById: Long = 0

    @JsonProperty("ReceivedName")
    @get:JsonProperty("ReceivedName")
    @set:JsonProperty("ReceivedName")
    var receivedName: String? = null

    /**
     * The server id is omitted while it is 0, so a record whose id is still 0 is written without
     * an Id key; localId stays the Realm key either way.
     */
    @JsonProperty("Id")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @get:JsonProperty("Id")
    @set:JsonProperty("Id")
    override var id: Long = 0

    @JsonProperty("Code")
    @get:JsonProperty("Code")
    @set:JsonProperty("Code")
    var code: String? = null

    @JsonIgnore
    @get:JsonIgnore
    @set:JsonIgnore
    var invoiceCode: String? = null

    @JsonProperty("CustomerCode")
    @get:JsonProperty("CustomerCode")
    @set:JsonProperty("CustomerCode")
    var customerCode: String? = null

    @JsonProperty("CustomerName")
    @get:JsonProperty("CustomerName")
    @set:JsonProperty("CustomerName")
    var customerName: String? = null

    @JsonProperty("ReturnDiscount")
    @get:JsonProperty("ReturnDiscount")
    @set:JsonProperty("ReturnDiscount")
    var returnDiscount: Double = 0.0

    @JsonIgnore
    var invoiceDiscount: Double = 0.0

    @JsonProperty("Description")
    @get:JsonProperty("Description")
    @set:JsonProperty("Description")
    var description: String? = null

    @JsonProperty("RetailerId")
    @get:JsonProperty("RetailerId")
    @set:JsonProperty("RetailerId")
    var retailerId: Long = 0

    @JsonProperty("CreatedDate")
    @get:JsonProperty("CreatedDate")
    @set:JsonProperty("CreatedDate")
    var createdDate: String? = null

    @JsonProperty("CreatedBy")
    @get:JsonProperty("CreatedBy")
    @set:JsonProperty("CreatedBy")
    var createdBy: Long = 0

    @JsonProperty("ExecuteDate")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @get:JsonProperty("ExecuteDate")
    @set:JsonProperty("ExecuteDate")
    var executeDate: String? = null

    @JsonProperty("User")
    @get:JsonProperty("User")
    @set:JsonProperty("User")
    var user: User? = null

    @JsonProperty("CreateUserName")
    @get:JsonProperty("CreateUserName")
    @set:JsonProperty("CreateUserName")
    var createUserName: String? = null

    @JsonProperty("PriceBookId")
    @get:JsonProperty("PriceBookId")
    @set:JsonProperty("PriceBookId")
    override var priceBookId: Long = 0

    @JsonIgnore
    var setPriceBookDefault: Boolean = false

    @JsonProperty("PayingAmount")
    @get:JsonProperty("PayingAmount")
    @set:JsonProperty("PayingAmount")
    var payingAmount: Double = 0.0

    @JsonProperty("Customer")
    @get:JsonProperty("Customer")
    @set:JsonProperty("Customer")
    var customer: Customer? = null

    @JsonIgnore
    var customerGroupDiscount: Long = 0

    // Lưu thêm thông tin hoá đơn
    @JsonIgnore
    @get:JsonIgnore
    @set:JsonIgnore
    var invoice: Invoice? = null

    // Ngày mua được lấy theo ngày trả hàng
    @JsonProperty("PurchaseDate")
    override fun getPurchaseDate(): String? {
        // The interface's purchase date is served from returnDate, and the @JsonProperty above
        // writes that same value under PurchaseDate alongside ReturnDate.
        return returnDate
    }

    /**
     * This exposes the in-memory sparse array rather than the persisted list, so it holds only
     * what code has put into it since the object was created.
     */
    @get:JsonIgnore
    override val saItemDetails: LongSparseArray<ReturnDetail>?
        get() = saReturnDetails

    /**
     * Returns have no detail wrappers, discount ratio or point payment, so these members answer
     * with null, zero or false, and setPoint discards its argument.
     */
    override fun getInvoiceDetailWrappers(): List<InvoiceDetailWrapper>? {
        return null
    }

    override fun getDiscountRatio(): Double {
        return 0.0
    }

    override fun isPayByPoint(): Boolean {
        return false
    }

    override fun setPoint(point: Double) {
    }

    // Biến đánh dấu là hoá đơn được check VAT hay không
    @JsonIgnore
    @get:JsonIgnore
    @set:JsonIgnore
    var isOnVat: Boolean = false

    @JsonIgnore
    @get:JsonIgnore
    @set:JsonIgnore
    var purchasedTime: Long = 0

    /**
     * The Realm primary key is separate from the server id, and the ID constant below names this
     * field for queries.
     */
    @PrimaryKey
    @JsonIgnore
    @get:JsonIgnore
    @set:JsonIgnore
    var localId: Long = 0

    @get:JsonIgnore
    @set:JsonIgnore
    var quantity: Double = 0.0

    @JsonIgnore
    @get:JsonIgnore
    @set:JsonIgnore
    override var subTotal: Double = 0.0

    /**
     * This always reports no VAT to the interface, regardless of the isOnVat flag stored on this
     * object.
     */
    override fun isUsingVAT(): Boolean {
        return false
    }

    @JsonIgnore
    var totalTemp: Double = 0.0

    /**
     * The tax total stays null unless it is set, and the class-level NON_NULL then omits TotalTax.
     * Any assigned value, even 0.0, is written.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @get:JsonProperty("TotalTax")
    @set:JsonProperty("TotalTax")
    var totalTax: Double? = null

    @JsonProperty("ReturnDetails")
    @get:JsonProperty("ReturnDetails")
    @set:JsonProperty("ReturnDetails")
    var returnDetails: RealmList<ReturnDetail> = RealmList()

    /**
     * NON_EMPTY leaves the Payments key out whenever the list has no entries, while a non-empty
     * list is written in full.
     */
    @JsonProperty("Payments")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @get:JsonProperty("Payments")
    @set:JsonProperty("Payments")
    override var payments: RealmList<Payment> = RealmList()

    @Ignore
    @JsonIgnore
    var saReturnDetails: LongSparseArray<ReturnDetail> = LongSparseArray()

    /**
     * This is the interface view of the persisted details, so itemDetails and saItemDetails can
     * hold different contents, since only this list is stored.
     */
    @get:JsonIgnore
    override val itemDetails: RealmList<ReturnDetail>? get() = returnDetails

    /**
     * No delivery detail and no order creation apply to a return, so these members return null and
     * false.
     */
    override val deliveryDetail: DeliveryDetail?
        get() {
            return null
        }

    override fun isCreateOrder(): Boolean {
        return false
    }

    /**
     * The setter is private, so code outside this class cannot assign the list. It starts as null,
     * unlike the other lists here, which start empty.
     */
    @JsonProperty("InvoicePromotions")
    @get:JsonProperty("InvoicePromotions")
    final override var invoicePromotions: RealmList<InvoicePromotion>? = null
        private set

    // Lưu thêm phụ phí hoá đơn
    @JsonProperty("InvoiceOrderSurcharges")
    @get:JsonProperty("InvoiceOrderSurcharges")
    @set:JsonProperty("InvoiceOrderSurcharges")
    var invoiceOrderSurcharges: RealmList<InvoiceOrderSurcharge> = RealmList()

    /**
     * These are string names of Realm fields used in queries. They must match the property names
     * exactly, so renaming a property means updating its constant.
     */
    companion object {
        const val ID = "localId"
        const val CUSTOMER_ID = "customerId"
        const val INVOICE_ID = "invoiceId"
        const val PRICEBOOK_ID = "priceBookId"
        const val INVOICE_ID_TEMP = "invoiceIdTemp"
        const val DEFAULT_ID = 0
    }
}
