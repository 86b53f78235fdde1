package net.teltaza.kiotviet.io.model

import io.realm.RealmObject

/**
 * The device's own settings for the signed-in account (printing, sorting, remembered choices).
 * Kept only in Realm, never sent to the server. Some callers read it through the Realm accessor
 * names (realmGet$x/realmSet$x), which are kept for them.
 */
open class AppConfig : RealmObject() {
    var enablePrinter: Boolean = false
    var chooseTemplateBeforePrint: Boolean = false
    var printerOpenCashDrawer: Boolean = false
    var seePrintingBefore: Boolean = false
    var selectedPrinterId: Int = -1

    var enablePrintInvoice: Boolean = false
    var printNumberOfBill: Int = 0
    var defaultInvoicePrintingTemplate: Int = 0
    var enablePrintReturn: Boolean = false
    var printNumberOfBillReturn: Int = 0
    var defaultReturnPrintingTemplate: Int = 0
    var enablePrintOrder: Boolean = false
    var enablePrintDelivery: Boolean = false

    /** Each sort is the child index of the chosen radio button; for invoice lines 0 puts new lines first. */
    var sortProductBy: Int = 0
    var sortProductInInvoiceBy: Int = 0
    var addMultipleProduct: Boolean = false
    var changeUnitPrice: Boolean = false
    var customerAutoPay: Boolean = false

    /** Time of the last order sync in milliseconds, 0 before the first one. */
    var updateOrdersTime: Long = 0

    /** The bank account last used for a payment receipt and for an order, 0 for none. */
    var idBankAccountReceipt: Long = 0
    var idBankAccountOrder: Long = 0

    fun `realmGet$sortProductInInvoiceBy`(): Int = sortProductInInvoiceBy
    fun `realmGet$enablePrintInvoice`(): Boolean = enablePrintInvoice
    fun `realmGet$enablePrintOrder`(): Boolean = enablePrintOrder
    fun `realmGet$enablePrintDelivery`(): Boolean = enablePrintDelivery
    fun `realmGet$updateOrdersTime`(): Long = updateOrdersTime
    fun `realmSet$idBankAccountReceipt`(value: Long) { idBankAccountReceipt = value }
}
