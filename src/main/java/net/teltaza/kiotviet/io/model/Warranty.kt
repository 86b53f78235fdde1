/*
 * A Realm-stored warranty row that holds only a product id, read from the JSON key ProductId.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject

open class Warranty : RealmObject() {
    @JsonProperty("ProductId")
    var productId: Long = 0
}
