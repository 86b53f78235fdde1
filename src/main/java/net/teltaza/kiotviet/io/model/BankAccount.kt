/*
 * Keeps a bank account in Realm, read from JSON, with no primary key.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject

open class BankAccount : RealmObject() {
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Bank")
    var bank: String? = null

    @JsonProperty("Account")
    var account: String? = null

    /**
     * Kotlin names this property's accessors isDeleted and setDeleted, so both carry the
     * annotation to map them to IsDeleted.
     */
    @get:JsonProperty("IsDeleted")
    @set:JsonProperty("IsDeleted")
    var isDeleted: Boolean = false
}
