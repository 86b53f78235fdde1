/*
 * Stores a formula's id as its Realm primary key, bound to JSON Id.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Formula : RealmObject() {
    @PrimaryKey
    @JsonProperty("Id")
    var id: Long = 0
}
