package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The body that uploads the invoices or the orders made offline (InvoiceOnline or OrderOnline).
 */
class InvoiceSync(items: List<InvoiceInterface> = ArrayList()) {
    @JsonProperty("Items")
    var items: List<InvoiceInterface> = items
}
