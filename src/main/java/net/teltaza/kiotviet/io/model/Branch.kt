package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Branch : RealmObject() {
    @PrimaryKey
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Name")
    var name: String? = null

    @JsonProperty("Address")
    var address: String? = null

    @JsonProperty("ContactNumber")
    var contactNumber: String? = null

    @JsonProperty("LocationId")
    var locationId: Long = 0

    @JsonProperty("WardId")
    var wardId: Long = 0

    /**
     * When true, the user sees only the transactions he made himself, so lists are asked for
     * without IsReturnAllData.
     */
    @JsonProperty("IsLimitedByTrans")
    var isLimitedByTrans: Boolean = false
}
