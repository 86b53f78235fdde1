package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject

open class Surcharge : RealmObject() {
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Name")
    var name: String? = null

    /** A fixed amount, or 0 when the surcharge is a ratio. */
    @JsonProperty("Value")
    var value: Double = 0.0

    /** A share of the amount after discount, in percent. */
    @JsonProperty("ValueRatio")
    var valueRatio: Double = 0.0

    @get:JsonProperty("IsActive")
    @set:JsonProperty("IsActive")
    var isActive: Boolean = false

    @get:JsonProperty("IsReturnAuto")
    @set:JsonProperty("IsReturnAuto")
    var isReturnAuto: Boolean = false
}
