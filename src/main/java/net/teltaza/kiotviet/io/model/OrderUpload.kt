package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.ObjectMapper
import io.realm.Realm
import io.realm.RealmList

/**
 * The body that saves an edited order.
 */
class OrderUpload() {
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("InvoiceDetailWrappers")
    var invoiceDetailWrappers: MutableList<InvoiceDetailWrapper> = ArrayList()

    @JsonProperty("Payments")
    var payments: MutableList<Payment> = ArrayList()

    @JsonProperty("InvoicePromotions")
    var invoicePromotions: RealmList<InvoicePromotion>? = null

    @JsonProperty("InvoiceOrderSurcharges")
    var invoiceOrderSurcharges: RealmList<InvoiceOrderSurcharge>? = null

    @JsonProperty("ListWarranty")
    var listWarranty: List<Warranty> = ArrayList()

    @JsonProperty("DeliveryDetail")
    var deliveryDetail: DeliveryDetail? = null

    @JsonProperty("ExecuteDate")
    var executeDate: String? = null

    /** Extra as JSON. */
    @JsonProperty("Extra")
    var extra: String? = null

    @JsonProperty("CustomerId")
    var customerId: Long = 0

    @JsonProperty("BranchId")
    var branchId: Long = 0

    @JsonProperty("SoldById")
    var soldById: Long = 0

    @JsonProperty("SaleChannelId")
    var saleChannelId: Long = 0

    @JsonProperty("PurchaseDate")
    var purchaseDate: String? = null

    @JsonProperty("Description")
    var description: String? = null

    @JsonProperty("Discount")
    var discount: Double = 0.0

    @JsonProperty("SubTotal")
    var subTotal: Double = 0.0

    /** The body for a new order from the sale invoice: who orders, its lines and what is paid ahead. */
    constructor(invoice: Invoice) : this() {
        customerId = invoice.customerId
        branchId = invoice.branchId
        soldById = invoice.soldById
        saleChannelId = invoice.saleChannelId
        purchaseDate = invoice.purchaseDate
        description = invoice.description
        discount = invoice.discount
        subTotal = invoice.subTotal
        invoice.invoiceDetails.mapTo(invoiceDetailWrappers) {
            InvoiceDetailWrapper().apply {
                productId = it.productId
                productCode = it.productCode
                productName = it.productName
                quantity = it.quantity
                price = it.price
                discount = it.discount
                note = it.note
            }
        }
        payments.addAll(invoice.payments)
        deliveryDetail = invoice.deliveryDetail
    }

    /**
     * The body for an edited order: its id, its lines, its own warranties and a copy of its delivery.
     * The caller adds the payment, promotions, surcharges, extra and date.
     */
    constructor(realm: Realm, order: OrderOnline) : this() {
        id = order.id
        order.orderDetailsTemp.mapTo(invoiceDetailWrappers) { InvoiceDetailWrapper().apply { productId = it.productId } }
        listWarranty = realm.copyFromRealm(order.warranties)
        deliveryDetail = order.deliveryDetail?.let { DeliveryDetail(it, true) }
    }

    /** What the customer pays now, and how. */
    class Extra {
        @JsonProperty("Amount")
        var amount: Double = 0.0

        @JsonProperty("Method")
        var method: Method? = null

        @JsonProperty("AccountId")
        var accountId: Account? = null

        @JsonProperty("ActiveCustomerGroupId")
        var activeCustomerGroupId: Long = 0

        @JsonProperty("PriceBookId")
        var priceBookId: PricebookId? = null

        fun toJson(): String = ObjectMapper().writeValueAsString(this)
    }

    class Method(
        @get:JsonProperty("Method") val method: String? = null,
        @get:JsonProperty("Label") val label: String? = null
    )

    class Account() {
        @JsonProperty("Id")
        var id: Long = 0

        @JsonProperty("Bank")
        var bank: String? = null

        @JsonProperty("Account")
        var account: String? = null

        constructor(account: BankAccount) : this() {
            id = account.id
            bank = account.bank
            this.account = account.account
        }
    }

    class PricebookId() {
        @JsonProperty("Id")
        var id: Long = 0

        @JsonProperty("Name")
        var name: String? = null

        constructor(priceBook: PriceBook) : this() {
            id = priceBook.id
            name = priceBook.name
        }
    }
}
