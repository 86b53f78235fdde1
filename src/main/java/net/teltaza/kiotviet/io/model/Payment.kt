package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmList
import io.realm.RealmObject

/**
 * A payment as it is uploaded with an order or a return.
 */
open class Payment() : RealmObject() {
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Code")
    var code: String? = null

    @JsonProperty("Method")
    var method: String? = null

    @JsonProperty("AccountId")
    var accountId: Long = 0

    @JsonProperty("Amount")
    var amount: Double = 0.0

    /** The vouchers used by a "Voucher" payment. */
    @JsonProperty("ListVoucher")
    var listVoucher: RealmList<VoucherOnline> = RealmList()

    constructor(payment: PaymentOnline) : this() {
        id = payment.id
        method = payment.method
        accountId = payment.accountId
        amount = payment.amount
    }
}
