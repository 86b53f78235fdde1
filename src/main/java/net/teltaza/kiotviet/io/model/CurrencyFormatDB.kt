package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/** A currency the shop sells in, with its rate in the shop's own currency. */
open class CurrencyFormatDB : RealmObject() {
    @PrimaryKey
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("CurrencyCode")
    var currencyCode: String? = null

    @JsonProperty("ExchangeRate")
    var exchangeRate: Double = 0.0
}
