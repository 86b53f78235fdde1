/*
 * Holds on/off flags, copy counts and default template ids for printing invoices and returns, each
 * mapped to its JSON key by Jackson. All of them default to false or 0.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The printer part of AppConfig, kept as JSON in preferences per account.
 */
class PrinterSettings {
    @JsonProperty("EnablePrinter")
    var enablePrinter: Boolean = false

    @JsonProperty("ChooseTemplateBeforePrint")
    var chooseTemplateBeforePrint: Boolean = false

    @JsonProperty("PrinterOpenCashDrawer")
    var printerOpenCashDrawer: Boolean = false

    @JsonProperty("SeePrintingBefore")
    var seePrintingBefore: Boolean = false

    @JsonProperty("EnablePrintInvoice")
    var enablePrintInvoice: Boolean = false

    /**
     * Copies printed per invoice; it stays 0 when the stored JSON lacks the key.
     */
    @JsonProperty("PrintNumberOfBill")
    var printNumberOfBill: Int = 0

    /**
     * A PrintingTemplate id, chosen when printing an invoice.
     */
    @JsonProperty("DefaultInvoicePrintingTemplate")
    var defaultInvoicePrintingTemplate: Int = 0

    @JsonProperty("EnablePrintReturn")
    var enablePrintReturn: Boolean = false

    @JsonProperty("PrintNumberOfBillReturn")
    var printNumberOfBillReturn: Int = 0

    /**
     * The same kind of template id, for returns.
     */
    @JsonProperty("DefaultReturnPrintingTemplate")
    var defaultReturnPrintingTemplate: Int = 0
}
