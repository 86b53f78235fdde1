package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A payment of an order or invoice as the server keeps it.
 */
open class PaymentOnline() : RealmObject() {
    @PrimaryKey
    @JsonProperty("Id")
    var id: Long = 0

    /** The server's id of a copied payment, whose own id is replaced by a local one. */
    @JsonIgnore
    var idServer: Long = 0

    /** "Cash", "Card", "Transfer", "Voucher" or "Point". */
    @JsonProperty("Method")
    var method: String? = null

    @JsonProperty("MethodId")
    var methodId: Int = 0

    @JsonProperty("AccountId")
    var accountId: Long = 0

    @JsonProperty("Amount")
    var amount: Double = 0.0

    @JsonProperty("InvoiceId")
    var invoiceId: Long = 0

    @JsonProperty("Status")
    var status: Int = 0

    constructor(other: PaymentOnline) : this() {
        id = other.id
        idServer = other.idServer
        method = other.method
        methodId = other.methodId
        accountId = other.accountId
        amount = other.amount
        invoiceId = other.invoiceId
        status = other.status
    }
}
