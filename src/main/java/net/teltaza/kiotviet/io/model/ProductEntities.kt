package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonFilter
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The body of a promotion check: who sells to whom, when, and what (products, or the invoice
 * value alone).
 */
class ProductEntities {
    @JsonProperty("RetailerId")
    var retailerId: Long = 0

    @JsonProperty("BranchId")
    var branchId: Long = 0

    @JsonProperty("UserId")
    var userId: Long = 0

    @JsonProperty("PurchaseDate")
    var purchaseDate: String? = null

    @JsonProperty("CustomerId")
    var customerId: Long = 0

    @JsonProperty("CustomerDob")
    var customerDob: String? = null

    @JsonProperty("CustomerGroupIds")
    var customerGroupIds: String? = null

    @JsonProperty("FromOrder")
    var fromOrder: Boolean = false

    @JsonProperty("SettingRewardPoint")
    var settingRewardPoint: Boolean = false

    @JsonProperty("Entites")
    var entites: List<Entity> = ArrayList()

    /**
     * A product line (product fields and quantity) or the invoice value. The caller's filter
     * "InvoiceEntity" leaves out the fields of the other kind.
     */
    @JsonFilter("InvoiceEntity")
    class Entity() {
        @JsonProperty("ProductId")
        var productId: Long = 0

        @JsonProperty("CategoryId")
        var categoryId: Long = 0

        @JsonProperty("MasterProductId")
        var masterProductId: Long = 0

        @JsonProperty("IsRewardPoint")
        var rewardPoint: Boolean = false

        @JsonProperty("Quantity")
        var quantity: Double = 0.0

        @JsonProperty("Unit")
        var unit: String? = null

        @JsonProperty("InvoiceValue")
        var invoiceValue: Double = 0.0

        constructor(product: Product, quantity: Double) : this() {
            productId = product.id
            categoryId = product.categoryId
            masterProductId = product.masterProductId
            rewardPoint = product.isRewardPoint
            this.quantity = quantity
            unit = product.unit
        }
    }
}
