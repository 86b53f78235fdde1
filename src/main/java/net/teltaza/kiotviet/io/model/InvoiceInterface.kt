package net.teltaza.kiotviet.io.model

/**
 * A document shown in the history lists: InvoiceOnline, OrderOnline, ReturnOnline and
 * PaymentReceiptOnline. The members with a body have no meaning for some of them.
 */
interface InvoiceInterface {
    val id: Long
    val code: String?
    val customerId: Long
    val purchaseDate: String?
    val status: Int get() = 0
    val invoicePromotions: List<InvoicePromotion>? get() = null
    var deliveryDetail: DeliveryDetail?
        get() = null
        set(value) {}
    val total: Double get() = 0.0
    val surcharge: Double get() = 0.0
    val discount: Double get() = 0.0
    var subTotal: Double
        get() = 0.0
        set(value) {}
    var point: Double
        get() = 0.0
        set(value) {}

    /** The id the detail screens look the document up by. */
    fun iGetId(): Long = id
}
