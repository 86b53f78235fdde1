/*
 * A Realm-stored sale channel with an id as its primary key and a name from JSON, plus display
 * helpers: a localized name for id 0 and one fixed icon.
 */
package net.teltaza.kiotviet.io.model

import android.content.Context
import android.graphics.drawable.Drawable
import com.fasterxml.jackson.annotation.JsonProperty
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import net.teltaza.kiotviet.touch.R

/**
 * Where a sale comes from. Id 0 is the default channel (selling at the counter), which exists
 * only on the device.
 */
open class SaleChannel : RealmObject() {
    @PrimaryKey
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Name")
    var name: String? = null

    /**
     * For id 0 this always returns the localized default string, whatever name holds; for any
     * other id it returns name, or "" when name is null.
     */
    fun getName(context: Context): String =
        if (id == 0L) context.getString(R.string.sale_channel_default) else name ?: ""

    /**
     * Every channel gets the same gray basket icon at 22dp; neither id nor name changes it.
     */
    fun getDrawbleImage(context: Context): Drawable =
        IconicsDrawable(context, FontAwesome.Icon.faw_shopping_basket)
            .colorRes(R.color.text_gray_sale_channel)
            .sizeDp(22)

    companion object {
        // Builds an unmanaged channel whose id stays 0 and whose name is the default string, so
        // its name and getName(context) give the same text.
        @JvmStatic
        fun getDefaultSaleChannel(context: Context): SaleChannel = SaleChannel().apply {
            name = context.getString(R.string.sale_channel_default)
        }
    }
}
