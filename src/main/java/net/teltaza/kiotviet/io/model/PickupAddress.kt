package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * An address goods are picked up from for delivery: a branch's own address or one added to it.
 */
class PickupAddress() {
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Address")
    var address: String? = null

    @JsonProperty("ContactNumber")
    var contactNumber: String? = null

    @JsonProperty("WardName")
    var wardName: String? = null

    @JsonProperty("LocationName")
    var locationName: String? = null

    @JsonProperty("LocationId")
    var locationId: Long = 0

    @JsonProperty("WardId")
    var wardId: Long = 0

    @get:JsonProperty("IsDefault")
    @set:JsonProperty("IsDefault")
    var isDefault: Boolean = false

    /** Whether the address is the chosen one in the list. */
    @get:JsonIgnore
    @set:JsonIgnore
    var isCheck: Boolean = false

    /** The branch's own address; its id stays 0, which stands for no other pickup address chosen. */
    constructor(branch: Branch) : this() {
        address = branch.address
        contactNumber = branch.contactNumber
        locationId = branch.locationId
        wardId = branch.wardId
    }

    /** "address, ward, location - phone", leaving out the empty parts. */
    @JsonIgnore
    fun getFormatAddress(): String {
        val place = listOf(address, wardName, locationName).filter { !it.isNullOrEmpty() }.joinToString(", ")
        return if (contactNumber.isNullOrEmpty()) place else "$place - $contactNumber"
    }
}
