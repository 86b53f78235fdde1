package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The body that saves a return together with the invoice of the goods taken in exchange.
 */
class ReturnDone(returnT: Return? = null, invoice: Invoice? = null) {
    @JsonProperty("Return")
    var `return`: Return? = returnT

    @JsonProperty("Invoice")
    var invoice: Invoice? = invoice
}
