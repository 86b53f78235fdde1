/*
 * A Realm transaction that copies ten printer options, captured at construction, onto the settings
 * object read from SessionManager in the same realm. The options cover the printer switch,
 * template choice, the cash drawer, automatic invoice and return printing with their copy counts
 * and default templates, and preview before printing.
 */
package unnamed

import io.realm.Realm

/** Writes the settings screen's printer values into the device's AppConfig. */
class PrinterSettingsSaver(
        private val printerEnable: Boolean,
        private val choosePrintingTemplateBeforePrint: Boolean,
        private val openCashDrawerEnable: Boolean,
        private val autoPrintInvoiceEnable: Boolean,
        private val invoiceNumberOfBill: Int,
        private val autoPrintInvoiceTemplate: Int,
        private val autoPrintReturnEnable: Boolean,
        private val returnNumberOfBill: Int,
        private val autoPrintReturnTemplate: Int,
        private val seePrintingBefore: Boolean
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        SessionManager.getSettings(realm).apply {
            enablePrinter = printerEnable
            chooseTemplateBeforePrint = choosePrintingTemplateBeforePrint
            printerOpenCashDrawer = openCashDrawerEnable
            enablePrintInvoice = autoPrintInvoiceEnable
            printNumberOfBill = invoiceNumberOfBill
            defaultInvoicePrintingTemplate = autoPrintInvoiceTemplate
            enablePrintReturn = autoPrintReturnEnable
            printNumberOfBillReturn = returnNumberOfBill
            defaultReturnPrintingTemplate = autoPrintReturnTemplate
            // The qualified this picks the constructor value. Inside apply, a bare name resolves
            // to the settings object's own property, so it would assign that property to itself.
            seePrintingBefore = this@PrinterSettingsSaver.seePrintingBefore
        }
    }
}
