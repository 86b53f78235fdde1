package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A customer's invoice that is not fully paid, and the amount the payment being made puts on it.
 */
open class UnpaidInvoice : RealmObject() {
    @PrimaryKey
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Code")
    var code: String? = null

    @JsonProperty("PurchaseDate")
    var purchaseDate: String? = null

    @JsonProperty("UnPaid")
    var unPaid: Double = 0.0

    @JsonProperty("DeliveryStatus")
    var deliveryStatus: Int = 0

    @get:JsonProperty("IsUsePriceCod")
    @set:JsonProperty("IsUsePriceCod")
    var isUsePriceCod: Boolean = false

    /** The amount of the payment being made that goes to this invoice. */
    @JsonIgnore
    var moneyPay: Double = 0.0
}
