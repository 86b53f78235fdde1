/*
 * Keeps a category in Realm under its Id. The empty constructor serves Realm and Jackson, and the
 * two-argument one sets id and name.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Category() : RealmObject() {
    @PrimaryKey
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Name")
    var name: String? = null

    constructor(id: Long, name: String?) : this() {
        this.id = id
        this.name = name
    }
}
