/*
 * Keeps a product attribute in Realm under its Id primary key, filled from the JSON Id and Name.
 * Each private field has an open realmGet$/realmSet$ pair. The public getId, getName, setName and
 * setSelected call only those pairs and never touch the fields directly.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A product attribute (colour, size...). Its generated proxy overrides the realmGet$/realmSet$
 * accessors, so the getters and setters go through them.
 */
open class Attribute : RealmObject() {
    @PrimaryKey
    @JsonProperty("Id")
    private var id: Long = 0

    @JsonProperty("Name")
    private var name: String? = null

    /**
     * compareName has no Jackson annotation and no public getter or setter, so in this class only
     * its realm accessor pair reads or writes it.
     */
    private var compareName: String? = null

    /**
     * The four flags below are JsonIgnore, so JSON neither sets nor writes them, and they keep
     * their defaults after parsing.
     */
    @JsonIgnore
    private var loaded: Boolean = false

    @JsonIgnore
    private var managed: Boolean = false

    @JsonIgnore
    private var valid: Boolean = false

    @JsonIgnore
    private var selected: Boolean = false

    fun getId(): Long = `realmGet$id`()

    fun getName(): String? = `realmGet$name`()

    fun setName(name: String?) = `realmSet$name`(name)
    fun setSelected(selected: Boolean) = `realmSet$selected`(selected)

    open fun `realmGet$id`(): Long = id
    open fun `realmSet$id`(value: Long) { id = value }
    open fun `realmGet$name`(): String? = name
    open fun `realmSet$name`(value: String?) { name = value }
    open fun `realmGet$compareName`(): String? = compareName
    open fun `realmSet$compareName`(value: String?) { compareName = value }
    open fun `realmGet$loaded`(): Boolean = loaded
    open fun `realmSet$loaded`(value: Boolean) { loaded = value }
    open fun `realmGet$managed`(): Boolean = managed
    open fun `realmSet$managed`(value: Boolean) { managed = value }
    open fun `realmGet$valid`(): Boolean = valid
    open fun `realmSet$valid`(value: Boolean) { valid = value }
    open fun `realmGet$selected`(): Boolean = selected
    open fun `realmSet$selected`(value: Boolean) { selected = value }
}
