/*
 * Holds the retailer's feature switches and one day count as a Realm object, which Jackson fills
 * from the capitalized JSON keys. Each switch defaults to false and the count to 0, so a key the
 * server leaves out reads as off or zero. No method here combines the values; each one is stored
 * exactly as it is received.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject

/**
 * The retailer's sale settings, as the server sends them.
 */
open class RetailerSettings : RealmObject() {
    @JsonProperty("UseCod")
    var useCod: Boolean = false

    @JsonProperty("IsAutoCheckCod")
    var isAutoCheckCod: Boolean = false

    @JsonProperty("IsUsePriceCod")
    var isUsePriceCod: Boolean = false

    @JsonProperty("UseSurcharge")
    var useSurcharge: Boolean = false

    @JsonProperty("RewardPoint")
    var rewardPoint: Boolean = false

    @JsonProperty("UsePromotion")
    var usePromotion: Boolean = false

    @JsonProperty("IsUsePromotionForOrder")
    var isUsePromotionForOrder: Boolean = false

    @JsonProperty("SellAllowOrder")
    var sellAllowOrder: Boolean = false

    @JsonProperty("ManagerCustomerByBranch")
    var managerCustomerByBranch: Boolean = false

    @JsonProperty("IsNotAllowModifyCashFlowDate")
    var isNotAllowModifyCashFlowDate: Boolean = false

    /**
     * A plain flag, read independently of numberDayToReturn; nothing in this class ties the two
     * together.
     */
    @JsonProperty("IsUseLimitTimeToReturn")
    var isUseLimitTimeToReturn: Boolean = false

    /**
     * A whole number of days that stays 0 when the JSON has no NumberDayToReturn key.
     */
    @JsonProperty("NumberDayToReturn")
    var numberDayToReturn: Int = 0

    @JsonProperty("IsWarningReturn")
    var isWarningReturn: Boolean = false

    @JsonProperty("AllowReturnInvoiceHasVoucher")
    var allowReturnInvoiceHasVoucher: Boolean = false

    @JsonProperty("IsUseBarCode")
    var isUseBarCode: Boolean = false

    @JsonProperty("UseMultiUnit")
    var useMultiUnit: Boolean = false

    @JsonProperty("UseImei")
    var useImei: Boolean = false

    @JsonProperty("UseBatchExpire")
    var useBatchExpire: Boolean = false

    @JsonProperty("UseAvgCost")
    var useAvgCost: Boolean = false

    @JsonProperty("UseVariants")
    var useVariants: Boolean = false

    @JsonProperty("UseMultiCurrency")
    var useMultiCurrency: Boolean = false
}
