package net.teltaza.kiotviet.io.model

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The body that creates a product together with its prices in other price books.
 */
class ProductCreator {
    @JsonProperty("Product")
    var product: Product? = null

    @JsonProperty("ListPriceBookDetail")
    var listPriceBookDetail: List<Parcelable>? = null
}
