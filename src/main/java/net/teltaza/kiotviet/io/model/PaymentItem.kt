package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject

/**
 * One part of a payment receipt: an amount paid towards an unpaid invoice, or (invoice id 0) the
 * amount left over. The server's receipt gives each part with the code of its invoice.
 */
open class PaymentItem() : RealmObject() {
    @JsonProperty("InvoiceId")
    var invoiceId: Long = 0

    @JsonProperty("InvoiceCode")
    var invoiceCode: String? = null

    @JsonProperty("Amount")
    var amount: Double = 0.0

    constructor(invoice: UnpaidInvoice) : this() {
        invoiceId = invoice.id
        amount = invoice.moneyPay
    }

    constructor(amount: Double) : this() {
        this.amount = amount
    }
}
