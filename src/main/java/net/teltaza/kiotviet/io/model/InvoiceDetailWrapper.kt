package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A line of an uploaded order or invoice.
 */
class InvoiceDetailWrapper {
    @JvmField
    @JsonProperty("ProductId")
    var productId: Long = 0
}
