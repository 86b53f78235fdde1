/*
 * Stores a delivery in Realm and maps it to JSON through Jackson, binding each field to the
 * server's capitalised name. The class is open so that Realm can extend it with its generated
 * proxy. Its no-argument constructor serves both Realm and Jackson. A second constructor builds a
 * new, unmanaged instance with the same field values, keeping the id only on request, and
 * getDefault returns a blank instance. The pickup address is held as JSON text and is parsed only
 * when branchTakingAddress is read.
 */
package net.teltaza.kiotviet.io.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The delivery of an order or invoice: receiver, partner, fee and the address it is picked up from.
 */
open class DeliveryDetail() : RealmObject() {
    /**
     * Primary key, so Realm keeps one row per id; the copy constructor leaves it 0 unless copyId
     * is set.
     */
    @PrimaryKey
    @JsonProperty("Id")
    var id: Long = 0

    /**
     * Like the other Long and Int fields, this stays 0 when the JSON has no such key, because
     * Jackson leaves the default in place.
     */
    @JsonProperty("OrderId")
    var orderId: Long = 0

    @JsonProperty("Type")
    var type: Int = 0

    @JsonProperty("Status")
    var status: Int = 0

    @JsonProperty("Receiver")
    var receiver: String? = null

    @JsonProperty("ContactNumber")
    var contactNumber: String? = null

    @JsonProperty("Address")
    var address: String? = null

    @JsonProperty("LocationId")
    var locationId: Long = 0

    @JsonProperty("WardName")
    var wardName: String? = null

    /**
     * Read from JSON and sent back, unlike autoWeight beside it, which is kept only in Realm.
     */
    @JsonProperty("Weight")
    var weight: Double = 0.0

    /** Whether the weight follows the lines (weight × quantity) rather than being typed in. */
    @JsonIgnore
    var autoWeight: Boolean = false

    /** The delivery partner's id. */
    @JsonProperty("DeliveryBy")
    var deliveryBy: Long = 0

    @JsonProperty("PartnerCode")
    var partnerCode: String? = null

    @JsonProperty("PartnerName")
    var partnerName: String? = null

    /**
     * Annotated on both accessors because Kotlin names them isUseDefaultPartner and
     * setUseDefaultPartner, from which Jackson would derive useDefaultPartner; this pins both to
     * UseDefaultPartner.
     */
    @get:JsonProperty("UseDefaultPartner")
    @set:JsonProperty("UseDefaultPartner")
    var isUseDefaultPartner: Boolean = false

    @JsonProperty("Price")
    var price: Double = 0.0

    @JsonProperty("ServiceCode")
    var serviceCode: String? = null

    @JsonProperty("ServiceCodeText")
    var serviceCodeText: String? = null

    /** The extra services as a JSON list of DeliveryServiceAdd. */
    @JsonProperty("ServiceAdd")
    var serviceAdd: String? = null

    @JsonProperty("ShipperNote")
    var shipperNote: String? = null

    @JsonProperty("PaymentBy")
    var paymentBy: String? = null

    @JsonProperty("NumExtraServiceTip")
    var numExtraServiceTip: String? = null

    @JsonProperty("Coupon")
    var coupon: String? = null

    /** The flag services, such as "GBH,PREPAID". */
    @JsonProperty("OrderService")
    var orderService: String? = null

    @JsonProperty("UsingPriceCod")
    var usingPriceCod: Int = 0

    @JsonProperty("ExpectedDelivery")
    var expectedDelivery: String? = null

    @JsonProperty("ExpectedDeliveryText")
    var expectedDeliveryText: String? = null

    @JsonIgnore
    var firstChangeCod: Boolean = false

    /** "address, ward, district, province - phone" of the pickup address. */
    @JsonProperty("BranchTakingAddressStr")
    var branchTakingAddressStr: String? = null

    @JsonProperty("BranchTakingAddressId")
    var branchTakingAddressId: Long = 0

    /** The pickup address as PickupAddress JSON. */
    @JsonProperty("BranchTakingAddressJson")
    var branchTakingAddressJson: String? = null

    @JsonProperty("SenderAddress")
    var senderAddress: String? = null

    @JsonProperty("SenderLocationId")
    var senderLocationId: Long = 0

    @JsonProperty("SenderWardId")
    var senderWardId: Long = 0

    @JsonProperty("SenderMobile")
    var senderMobile: String? = null

    /** The pickup address read from branchTakingAddressJson, or null when there is none. */
    @get:JsonIgnore
    val branchTakingAddress: BranchTakingAddress?
        get() = branchTakingAddressJson?.takeIf { it.isNotEmpty() }?.let {
            // Parsed on each read, so a change to branchTakingAddressJson shows at once; null or
            // an empty string returns null without parsing.
            try {
                // A new mapper is built on every call and set to ignore unknown properties, so
                // extra keys in the stored text don't make the read fail.
                ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .readValue(it, BranchTakingAddress::class.java)
            } catch (e: Exception) {
                // Text that cannot be read as BranchTakingAddress also yields null, so callers
                // can't tell bad JSON from no address.
                null
            }
        }

    /** A copy of every field; the id too when copyId is set. */
    constructor(other: DeliveryDetail, copyId: Boolean) : this() {
        // With copyId false the id stays 0, so the copy is not tied to the source's primary key.
        if (copyId) id = other.id
        orderId = other.orderId
        type = other.type
        status = other.status
        receiver = other.receiver
        contactNumber = other.contactNumber
        address = other.address
        locationId = other.locationId
        wardName = other.wardName
        weight = other.weight
        // JSON-ignored fields such as autoWeight and firstChangeCod are copied too, so local state
        // survives the copy.
        autoWeight = other.autoWeight
        deliveryBy = other.deliveryBy
        partnerCode = other.partnerCode
        partnerName = other.partnerName
        isUseDefaultPartner = other.isUseDefaultPartner
        price = other.price
        serviceCode = other.serviceCode
        serviceCodeText = other.serviceCodeText
        serviceAdd = other.serviceAdd
        shipperNote = other.shipperNote
        paymentBy = other.paymentBy
        numExtraServiceTip = other.numExtraServiceTip
        coupon = other.coupon
        orderService = other.orderService
        usingPriceCod = other.usingPriceCod
        expectedDelivery = other.expectedDelivery
        expectedDeliveryText = other.expectedDeliveryText
        firstChangeCod = other.firstChangeCod
        branchTakingAddressStr = other.branchTakingAddressStr
        branchTakingAddressId = other.branchTakingAddressId
        branchTakingAddressJson = other.branchTakingAddressJson
        senderAddress = other.senderAddress
        senderLocationId = other.senderLocationId
        senderWardId = other.senderWardId
        senderMobile = other.senderMobile
    }

    companion object {
        /** A new delivery with nothing filled in yet. */
        @JvmStatic
        fun getDefault(): DeliveryDetail = DeliveryDetail()
    }
}
