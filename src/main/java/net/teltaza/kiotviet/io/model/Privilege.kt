/*
 * Stores the signed-in user's permission flags in Realm, each read from the JSON key of the same
 * name. Every flag defaults to false, so a key that is missing from the server's response leaves
 * that flag false.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject

/**
 * What the signed-in user may do.
 */
open class Privilege : RealmObject() {
    /**
     * Realm needs the class to be open and every field to have a default value.
     */
    @JsonProperty("IsInvoiceRead")
    var isInvoiceRead: Boolean = false

    @JsonProperty("IsInvoiceCreate")
    var isInvoiceCreate: Boolean = false

    /**
     * The property names keep the underscore of their JSON keys, as the other two RepeatPrint
     * flags do.
     */
    @JsonProperty("IsInvoice_RepeatPrint")
    var isInvoice_RepeatPrint: Boolean = false

    @JsonProperty("IsInvoiceChangeDiscount")
    var isInvoiceChangeDiscount: Boolean = false

    /**
     * Unlike the flags around it, neither the key nor the property starts with Is.
     */
    @JsonProperty("InvoiceChangeUnitPrice")
    var invoiceChangeUnitPrice: Boolean = false

    @JsonProperty("IsOrderCreate")
    var isOrderCreate: Boolean = false

    @JsonProperty("IsOrderUpdate")
    var isOrderUpdate: Boolean = false

    @JsonProperty("IsOrder_RepeatPrint")
    var isOrder_RepeatPrint: Boolean = false

    @JsonProperty("IsOrderMakeInvoice")
    var isOrderMakeInvoice: Boolean = false

    @JsonProperty("IsReturnRead")
    var isReturnRead: Boolean = false

    @JsonProperty("IsReturnCreate")
    var isReturnCreate: Boolean = false

    @JsonProperty("IsReturn_RepeatPrint")
    var isReturn_RepeatPrint: Boolean = false

    @JsonProperty("IsCustomerAdjustmentRead")
    var isCustomerAdjustmentRead: Boolean = false

    @JsonProperty("IsCustomerPointAdjustmentRead")
    var isCustomerPointAdjustmentRead: Boolean = false

    @JsonProperty("IsProductCreate")
    var isProductCreate: Boolean = false

    @JsonProperty("IsProductCost")
    var isProductCost: Boolean = false

    @JsonProperty("IsStockTakeCreate")
    var isStockTakeCreate: Boolean = false

    @JsonProperty("IsStockTakeFinish")
    var isStockTakeFinish: Boolean = false

    @JsonProperty("IsPosParameterMultiCurrencyUpdateExchangeRate")
    var isPosParameterMultiCurrencyUpdateExchangeRate: Boolean = false
}
