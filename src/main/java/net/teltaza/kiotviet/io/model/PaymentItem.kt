package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One part of a payment receipt: an amount paid towards an unpaid invoice, or (invoice id 0) the
 * amount left over.
 */
class PaymentItem() {
    @JsonProperty("InvoiceId")
    var invoiceId: Long = 0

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
