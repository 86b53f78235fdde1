package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject

open class CurrencyFormatDB : RealmObject() {
    @JsonProperty("CurrencyCode")
    var currencyCode: String? = null
}
