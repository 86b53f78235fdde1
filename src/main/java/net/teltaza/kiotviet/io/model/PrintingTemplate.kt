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

    /** What it prints: 1 an order, 2 an invoice, 3 a return, 4 a customer's payment, 10 a delivery note. */
    @JsonProperty("Type")
    var type: Int = 0

    /** The bill's text, with {Field} marks that BillContentFormatter fills. */
    @JsonProperty("Content")
    var content: String? = null
}
