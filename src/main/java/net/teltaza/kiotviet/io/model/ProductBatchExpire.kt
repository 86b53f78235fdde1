package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A batch (lot with an expiry date) of a product, with its stock.
 */
open class ProductBatchExpire : RealmObject() {
    /** Made with getPrimary, because a batch id alone does not identify the row. */
    @PrimaryKey
    @JsonIgnore
    var localId: String? = null

    @JsonProperty("BatchName")
    var batchName: String? = null

    @JsonProperty("ExpireDate")
    var expireDate: String? = null

    @JsonProperty("OnHand")
    var onHand: Double = 0.0

    companion object {
        /** The local key of a batch: its id, its product and its group, joined by "_". */
        @JvmStatic
        fun getPrimary(batchId: Long, productId: Long, groupIdBatchExpires: String?): String {
            return "${batchId}_${productId}_$groupIdBatchExpires"
        }
    }
}
