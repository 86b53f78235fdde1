package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

/**
 * A customer group; a group with a discount (an amount or a ratio) can be applied to an order.
 */
open class CustomerGroup : RealmObject() {
    @PrimaryKey
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Name")
    var name: String? = null

    @JsonProperty("Discount")
    var discount: Double = 0.0

    @JsonProperty("DiscountRatio")
    var discountRatio: Double = 0.0

    /** The group's customers, as the groups sync sends them; stored in their own table. */
    @Ignore
    @JsonProperty("CustomerGroupDetails")
    var customerGroupDetails: List<CustomerGroupDetail>? = null
}
