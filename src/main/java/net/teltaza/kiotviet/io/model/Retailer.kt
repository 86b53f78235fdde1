/*
 * A Realm-stored retailer that holds a numeric id and a nullable name, read from the JSON keys Id
 * and Name.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject

open class Retailer : RealmObject() {
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Name")
    var name: String? = null
}
