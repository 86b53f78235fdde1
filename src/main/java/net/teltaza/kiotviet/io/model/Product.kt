package net.teltaza.kiotviet.io.model

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

/**
 * A product of the shop. The "Is" flags keep the getIsX/setIsX accessor names their callers use.
 */
open class Product : RealmObject() {
    @PrimaryKey
    @JsonProperty("Id")
    var id: Long = 0

    @JsonProperty("Code")
    var code: String? = null

    @JsonProperty("Barcode")
    var barcode: String? = null

    @JsonProperty("Name")
    var name: String? = null

    @JsonProperty("FullName")
    var fullName: String? = null

    /** 1 a product without stock, 2 goods, 3 a service. */
    @JsonProperty("ProductType")
    var productType: Int = 0

    @JsonProperty("CategoryId")
    var categoryId: Long = 0

    @JsonProperty("TrademarkId")
    var trademarkId: Long = 0

    @JsonProperty("TrademarkName")
    var trademarkName: String? = null

    @JsonProperty("Unit")
    var unit: String? = null

    /** Set on a unit of another product: the product it is a unit of, and how many it holds. */
    @JsonProperty("MasterProductId")
    var masterProductId: Long = 0

    @JsonProperty("MasterUnitId")
    var masterUnitId: Long = 0

    @JsonProperty("ConversionValue")
    var conversionValue: Double = 0.0

    @JsonProperty("BasePrice")
    var basePrice: Double = 0.0

    @JsonProperty("Cost")
    var cost: Double = 0.0

    @JsonProperty("OnHand")
    var onHand: Double = 0.0

    @JsonProperty("Reserved")
    var reserved: Double = 0.0

    @JsonProperty("MinQuantity")
    var minQuantity: Double = 0.0

    @JsonProperty("MaxQuantity")
    var maxQuantity: Double = 0.0

    @JsonProperty("Weight")
    var weight: Double = 0.0

    @JsonProperty("AllowsSale")
    var allowsSale: Boolean = false

    @JsonProperty("IsActive")
    @get:JvmName("getIsActive")
    @set:JvmName("setIsActive")
    var isActive: Boolean = false

    @JsonProperty("IsRewardPoint")
    @get:JvmName("getIsRewardPoint")
    @set:JvmName("setIsRewardPoint")
    var isRewardPoint: Boolean = false

    /** Sold by serial/IMEI number. */
    @JsonProperty("IsLotSerialControl")
    @get:JvmName("getIsLotSerialControl")
    @set:JvmName("setIsLotSerialControl")
    var isLotSerialControl: Boolean = false

    /** Sold by batch, each with an expiry date. */
    @JsonProperty("IsBatchExpireControl")
    @get:JsonProperty("IsBatchExpireControl")
    var isBatchExpireControl: Boolean = false

    @JsonProperty("HasVariants")
    var hasVariants: Boolean = false

    /** A medicine keeps the name, attributes and base unit of the drug list. */
    @JsonProperty("IsMedicineProduct")
    @get:JsonProperty("IsMedicineProduct")
    var isMedicineProduct: Boolean = false

    /** HTML. */
    @JsonProperty("Description")
    var description: String? = null

    /** The note a new invoice line of the product starts with. */
    @JsonProperty("OrderTemplate")
    var orderTemplate: String? = null

    @JsonProperty("ActiveElement")
    var activeElement: String? = null

    @JsonProperty("Content")
    var content: String? = null

    @JsonProperty("ManufacturerName")
    var manufacturerName: String? = null

    @JsonProperty("GlobalManufacturerName")
    var globalManufacturerName: String? = null

    @JsonProperty("ProductUnits")
    var productUnits: RealmList<ProductUnit> = RealmList()

    @JsonProperty("ProductAttributes")
    var productAttributes: RealmList<ProductAttribute> = RealmList()

    @JsonProperty("ProductShelves")
    var productShelves: RealmList<Position> = RealmList()

    @JsonProperty("Formulas")
    var formulas: RealmList<Formula> = RealmList()

    /** The image URLs kept on the device, taken from listImage when the product is stored. */
    @JsonIgnore
    var images: RealmList<String> = RealmList()

    @Ignore
    @JsonProperty("ListImage")
    var listImage: List<ProductImage> = ArrayList()

    /** The formulas sent back with an update. */
    @Ignore
    @JsonProperty("ProductFormulaUpdate")
    var productFormulaUpdate: List<Formula>? = null

    /** Prices in other price books chosen while editing; sent through ProductCreator. */
    @Ignore
    @JsonIgnore
    var listPriceBookDetail: MutableList<Parcelable>? = ArrayList()
}
