package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A customer payment as the server returns it, kept locally under its own local id.
 */
open class PaymentReceiptOnline : RealmObject(), InvoiceInterface {
    @PrimaryKey
    @JsonIgnore
    var localId: Long = 0

    @JsonProperty("Id")
    override var id: Long = 0

    @JsonProperty("Code")
    override var code: String? = null

    @JsonProperty("CustomerId")
    override var customerId: Long = 0

    @JsonProperty("CustomerName")
    var customerName: String? = null

    @JsonProperty("BranchId")
    var branchId: Long = 0

    @JsonProperty("SoldById")
    var soldById: Long = 0

    /** What the customer paid. */
    @JsonProperty("Amount")
    var amount: Double = 0.0

    @get:JsonIgnore
    override val total: Double
        get() = amount

    /** What went to each invoice, and what was left over. */
    @JsonProperty("Payments")
    var payments: RealmList<PaymentItem> = RealmList()

    @JsonProperty("Method")
    var method: String? = null

    @JsonProperty("TransDate")
    var transDate: String? = null

    @get:JsonIgnore
    override val purchaseDate: String?
        get() = transDate

    /** Receipts are kept by their local id. */
    override fun iGetId(): Long = localId
}
