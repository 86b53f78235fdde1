package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.Ignore

/**
 * A further unit of a product (a box of 12...). The flags below the server fields are the edit
 * form's and are neither stored nor sent.
 */
open class ProductUnit() : RealmObject() {
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Unit")
    var unit: String? = null

    @JsonProperty("Code")
    var code: String? = null

    @JsonProperty("Barcode")
    var barcode: String? = null

    /** The unit's selling price. */
    @JsonProperty("BasePrice")
    var basePrice: Double = 0.0

    @JsonProperty("ConversionValue")
    var conversionValue: Double = 0.0

    @JsonProperty("AllowsSale")
    var allowsSale: Boolean = false

    /** The base product's price when the row was edited. */
    @Ignore
    @JsonIgnore
    var priceOld: Double = 0.0

    @Ignore
    @get:JsonIgnore
    var isAddNew: Boolean = false

    @Ignore
    @get:JsonIgnore
    var isErrorTyping: Boolean = false

    @Ignore
    @get:JsonIgnore
    var isErrorConversion: Boolean = false

    @Ignore
    @get:JsonIgnore
    var isErrorPrice: Boolean = false

    /** A new row: its name is still to be typed. */
    constructor(priceOld: Double, errorTyping: Boolean) : this() {
        this.priceOld = priceOld
        this.isErrorTyping = errorTyping
    }

    constructor(other: ProductUnit) : this() {
        id = other.id
        unit = other.unit
        code = other.code
        barcode = other.barcode
        basePrice = other.basePrice
        conversionValue = other.conversionValue
        allowsSale = other.allowsSale
        priceOld = other.priceOld
        isAddNew = other.isAddNew
        isErrorTyping = other.isErrorTyping
        isErrorConversion = other.isErrorConversion
        isErrorPrice = other.isErrorPrice
    }
}
