/*
 * Stores one of the shop's shelves in Realm, keyed by its server id, with its name.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A shelf of the shop.
 */
open class ProductPosition : RealmObject() {
    /**
     * This is the Realm primary key, so no two stored shelves can share an id.
     */
    @PrimaryKey
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Name")
    var name: String? = null
}
