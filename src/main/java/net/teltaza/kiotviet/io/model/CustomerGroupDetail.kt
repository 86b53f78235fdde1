/*
 * Keeps one customer-to-group link in Realm under its own Id primary key, with CustomerId and
 * GroupId read from JSON. The loaded, valid, managed and offline flags are JsonIgnore, so JSON
 * never sets or writes them. Each private field has an open realmGet$/realmSet$ pair, and
 * getGroupId is the one other public member; it reads through its pair.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Links a customer to one of its groups. Its generated proxy overrides the realmGet$/realmSet$
 * accessors, so the getters and setters go through them.
 */
open class CustomerGroupDetail : RealmObject() {
    @JsonIgnore
    private var loaded: Boolean = false

    @JsonIgnore
    private var valid: Boolean = false

    @JsonIgnore
    private var managed: Boolean = false

    /**
     * Realm keeps Id unique, so copyOrUpdate or insertOrUpdate of a second link with the same Id
     * updates the existing row instead of adding one.
     */
    @PrimaryKey
    @JsonProperty("Id")
    private var id: Long = 0

    @JsonProperty("CustomerId")
    private var customerId: Long = 0

    @JsonProperty("GroupId")
    private var groupId: Long = 0

    @JsonIgnore
    private var offline: Boolean = false

    fun getGroupId(): Long = `realmGet$groupId`()

    open fun `realmGet$loaded`(): Boolean = loaded
    open fun `realmSet$loaded`(value: Boolean) { loaded = value }
    open fun `realmGet$valid`(): Boolean = valid
    open fun `realmSet$valid`(value: Boolean) { valid = value }
    open fun `realmGet$managed`(): Boolean = managed
    open fun `realmSet$managed`(value: Boolean) { managed = value }
    open fun `realmGet$id`(): Long = id
    open fun `realmSet$id`(value: Long) { id = value }
    open fun `realmGet$customerId`(): Long = customerId
    open fun `realmSet$customerId`(value: Long) { customerId = value }
    open fun `realmGet$groupId`(): Long = groupId
    open fun `realmSet$groupId`(value: Long) { groupId = value }
    open fun `realmGet$offline`(): Boolean = offline
    open fun `realmSet$offline`(value: Boolean) { offline = value }
}
