package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A return together with the invoice of the goods taken in exchange.
 */
class ReturnInvoiceOnLine {
    @JsonProperty("Return")
    var `return`: ReturnOnline? = null

    @JsonProperty("Invoice")
    var invoice: InvoiceOnline? = null
}
