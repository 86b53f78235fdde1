/*
 * Holds an address, a contact number, and location and ward ids with their names, read from JSON.
 * It is not a RealmObject, so Realm does not store it.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

class BranchTakingAddress {
    @JsonProperty("Address")
    var address: String? = null

    @JsonProperty("ContactNumber")
    var contactNumber: String? = null

    @JsonProperty("LocationId")
    var locationId: Long = 0

    @JsonProperty("WardId")
    var wardId: Long = 0

    @JsonProperty("WardName")
    var wardName: String? = null

    @JsonProperty("LocationName")
    var locationName: String? = null
}
