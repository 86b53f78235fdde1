package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty

/** The currencies whose exchange rates the shop updates. */
class SettingCurrencies {
    @JsonProperty("Currencies")
    var currencies: List<CurrencyFormatDB>? = null
}
