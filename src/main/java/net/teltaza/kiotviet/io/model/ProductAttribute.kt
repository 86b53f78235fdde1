package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.Ignore

/**
 * One attribute value of a product (Colour: Red). The two flags are the edit form's and are
 * neither stored nor sent.
 */
open class ProductAttribute() : RealmObject() {
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("ProductId")
    var productId: Long = 0

    @JsonProperty("AttributeId")
    var attributeId: Long = 0

    @JsonProperty("Name")
    var name: String? = null

    @JsonProperty("Value")
    var value: String? = null

    @Ignore
    @get:JsonIgnore
    var isErrorTyping: Boolean = false

    @Ignore
    @get:JsonIgnore
    var isShowKey: Boolean = false

    /** A new row: its value is still to be typed. */
    constructor(errorTyping: Boolean) : this() {
        isErrorTyping = errorTyping
    }

    constructor(name: String?, value: String?, attributeId: Long) : this() {
        this.name = name
        this.value = value
        this.attributeId = attributeId
    }
}
