package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A return as the server keeps it.
 */
open class ReturnOnline : RealmObject(), InvoiceInterface {
    @PrimaryKey
    @JsonProperty("Id")
    override var id: Long = 0

    @JsonProperty("Code")
    override var code: String? = null

    @JsonProperty("ReturnDate")
    var returnDate: String? = null

    @JsonProperty("PurchaseDate")
    override var purchaseDate: String? = null

    @JsonProperty("CustomerId")
    override var customerId: Long = 0

    @JsonProperty("CustomerName")
    var customerName: String? = null

    @JsonProperty("CustomerCode")
    var customerCode: String? = null

    /** The invoice of the goods taken in exchange, 0 when there is none. */
    @JsonProperty("NewInvoiceId")
    var newInvoiceId: Long = 0

    @JsonProperty("ReturnTotal")
    override var total: Double = 0.0

    @JsonProperty("Point")
    override var point: Double = 0.0

    /** The lines at their sell price, before the return's discount and surcharge. */
    @JsonProperty("SubTotal")
    override var subTotal: Double = 0.0

    @JsonProperty("ReturnDiscount")
    override var discount: Double = 0.0

    @JsonProperty("Surcharge")
    override var surcharge: Double = 0.0

    @JsonProperty("ReturnDetails")
    var returnDetails: RealmList<ReturnDetail> = RealmList()
}
