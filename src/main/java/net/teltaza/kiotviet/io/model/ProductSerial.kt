package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject

/**
 * One serial/IMEI number of a product; status 0 means it is no longer in stock.
 */
open class ProductSerial : RealmObject() {
    @JsonProperty("ProductId")
    var productId: Long = 0

    @JsonProperty("SerialNumber")
    var serialNumber: String? = null

    @JsonProperty("Status")
    var status: Int = 0

    /** The local line (or document) the serial has been put on, 0 for none. */
    @JsonIgnore
    var invoiceDetailId: Long = 0
}
