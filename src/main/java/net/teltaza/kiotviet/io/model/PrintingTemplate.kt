package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class PrintingTemplate : RealmObject() {
    @PrimaryKey
    @JsonProperty("Id")
    var id: Int = 0

    @JsonProperty("Name")
    var name: String? = null

    /** What it prints, as the server's Types query names it: 2 invoices, 3 returns, 4 payment receipts. */
    @JsonProperty("Type")
    var type: Int = 0
}
