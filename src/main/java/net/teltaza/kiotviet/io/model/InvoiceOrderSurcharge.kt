/*
 * Stores one surcharge of an invoice or order in Realm, with its value, ratio and price, and maps
 * it to JSON. The copy constructor copies every field, the id included.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class InvoiceOrderSurcharge() : RealmObject() {
    @PrimaryKey
    @JsonProperty("Id")
    var id: Long = 0

    /** The server's id of a copied surcharge, whose own id is replaced by a local one. */
    @JsonIgnore
    var idServer: Long = 0

    @JsonProperty("SurchargeId")
    var surchargeId: Long = 0

    @JsonProperty("SurchargeName")
    var surchargeName: String? = null

    @JsonProperty("OrderId")
    var orderId: Long = 0

    @JsonProperty("SurValue")
    var surValue: Double = 0.0

    @JsonProperty("SurValueRatio")
    var surValueRatio: Double = 0.0

    /** The value the surcharge had on the invoice being returned. */
    @JsonProperty("SurValueInvoice")
    var surValueInvoice: Double = 0.0

    @JsonProperty("Price")
    var price: Double = 0.0

    /**
     * Annotated on both accessors so the is-prefixed property is read and written as
     * SurchargeIsReturnAuto.
     */
    @get:JsonProperty("SurchargeIsReturnAuto")
    @set:JsonProperty("SurchargeIsReturnAuto")
    var isSurchargeIsReturnAuto: Boolean = false

    constructor(other: InvoiceOrderSurcharge) : this() {
        // The copy keeps the same id, so saving it would hit the source's primary key unless the
        // id is replaced first.
        id = other.id
        idServer = other.idServer
        surchargeId = other.surchargeId
        surchargeName = other.surchargeName
        orderId = other.orderId
        surValue = other.surValue
        surValueRatio = other.surValueRatio
        surValueInvoice = other.surValueInvoice
        price = other.price
        isSurchargeIsReturnAuto = other.isSurchargeIsReturnAuto
    }
}
