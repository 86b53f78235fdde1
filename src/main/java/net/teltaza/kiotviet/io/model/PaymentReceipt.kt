package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The body of a customer payment: the amount split over the customer's unpaid invoices.
 */
class PaymentReceipt {
    @JsonProperty("BranchId")
    var branchId: Long = 0

    @JsonProperty("CustomerId")
    var customerId: Long = 0

    @JsonProperty("TransDate")
    var transDate: String? = null

    @JsonProperty("Method")
    var method: String? = null

    @JsonProperty("AccountId")
    var accountId: Long = 0

    @JsonProperty("Description")
    var description: String? = null

    @JsonProperty("CompleteCodPayments")
    var completeCodPayments: Boolean = false

    @JsonProperty("Payments")
    var payments: MutableList<PaymentItem> = ArrayList()
}
