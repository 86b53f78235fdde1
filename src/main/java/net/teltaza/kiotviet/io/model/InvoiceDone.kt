package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The body that saves a paid invoice: the invoice with its lines and payments.
 */
class InvoiceDone(invoice: Invoice? = null) {
    @JsonProperty("Invoice")
    var invoice: Invoice? = invoice
}
