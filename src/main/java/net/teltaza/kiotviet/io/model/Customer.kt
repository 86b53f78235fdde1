package net.teltaza.kiotviet.io.model

import android.content.Context
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import net.teltaza.kiotviet.touch.R

open class Customer : RealmObject() {
    @PrimaryKey
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Name")
    var name: String? = null

    @JsonProperty("ContactNumber")
    var contactNumber: String? = null

    @JsonProperty("Address")
    var address: String? = null

    @JsonProperty("LocationId")
    var locationId: Long = 0

    @JsonProperty("WardName")
    var wardName: String? = null

    @JsonProperty("Avatar")
    var avatar: String? = null

    @JsonProperty("BirthDate")
    var birthDate: String? = null

    /** The ids of the customer's groups, comma-separated. */
    @JsonProperty("CustomerGroupsId")
    var customerGroupsId: String? = null

    @JsonProperty("Debt")
    var debt: Double = 0.0

    @JsonProperty("RewardPoint")
    var rewardPoint: Double = 0.0

    @JsonProperty("BranchId")
    var branchId: Long = 0

    @JsonProperty("IsActive")
    @get:JsonProperty("IsActive")
    var isActive: Boolean = false

    @JsonProperty("IsDeleted")
    @get:JsonProperty("IsDeleted")
    var isDeleted: Boolean = false

    @JsonProperty("Removed")
    var removed: Boolean = false

    /** The server id given to a customer created offline, 0 until it is uploaded. */
    @JsonIgnore
    var newId: Long = 0

    /** Created or changed on this device and not yet uploaded. */
    @get:JsonIgnore
    var isOffline: Boolean = false

    @get:JsonIgnore
    var isEdit: Boolean = false

    /** The unaccented, lower-case search text, filled on the device. */
    @JsonIgnore
    var organizationUnsign: String? = null

    /** The name to show, or the walk-in customer's name when it has none. */
    fun getName(context: Context): String =
        if (name.isNullOrEmpty()) context.getString(R.string.customer_default_name) else name!!

    /** The number is the customer's own; callers pass their Realm. */
    @Suppress("UNUSED_PARAMETER")
    fun getContactNumber(realm: Realm?): String? = contactNumber
}
