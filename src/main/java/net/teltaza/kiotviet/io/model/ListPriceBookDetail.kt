package net.teltaza.kiotviet.io.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A product's price in a price book, chosen on the product form and sent with the new product.
 */
class ListPriceBookDetail(
    @field:JsonProperty("PriceBookId") var priceBookId: Long = 0,
    @field:JsonProperty("Price") var price: Double = 0.0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(priceBookId)
        parcel.writeDouble(price)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ListPriceBookDetail> {
            override fun createFromParcel(parcel: Parcel) = ListPriceBookDetail(parcel.readLong(), parcel.readDouble())
            override fun newArray(size: Int) = arrayOfNulls<ListPriceBookDetail>(size)
        }
    }
}
