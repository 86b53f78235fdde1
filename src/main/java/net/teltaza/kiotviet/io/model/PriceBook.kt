package net.teltaza.kiotviet.io.model

import android.content.Context
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import net.teltaza.kiotviet.touch.R

/**
 * A price book. Id 0 is the shop's general price book: products sell at their base price, and it
 * never exists on the server.
 */
open class PriceBook : RealmObject() {
    @PrimaryKey
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Name")
    var name: String? = null

    /** 1 means every product may be sold with this book, even one it has no price for. */
    @JsonProperty("CommodityDisplayType")
    var commodityDisplayType: Int = 0

    @JsonProperty("IsDeleted")
    var isDeleted: Boolean = false

    /** The name to show: the general book's name follows the app's language. */
    fun getName(context: Context): String =
        if (id == 0L) context.getString(R.string.price_book_default) else name ?: ""

    companion object {
        @JvmStatic
        fun createDefault(context: Context): PriceBook = PriceBook().apply {
            name = context.getString(R.string.price_book_default)
            commodityDisplayType = 1
        }
    }
}
