/*
 * Keeps a delivery area in Realm with only its JSON Id, and no primary key.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject

open class AreaDelivery : RealmObject() {
    @JsonProperty("Id")
    var id: Long = 0
}
