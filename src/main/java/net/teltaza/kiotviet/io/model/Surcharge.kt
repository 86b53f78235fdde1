package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject

open class Surcharge : RealmObject() {
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Name")
    var name: String? = null

    @get:JsonProperty("IsActive")
    @set:JsonProperty("IsActive")
    var isActive: Boolean = false

    @get:JsonProperty("IsReturnAuto")
    @set:JsonProperty("IsReturnAuto")
    var isReturnAuto: Boolean = false
}
