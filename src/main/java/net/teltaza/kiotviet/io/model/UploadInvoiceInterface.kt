/*
 * The contract a local document meets so that it can be uploaded. It exposes identifiers, totals,
 * payments and Realm-backed line collections, along with read-only queries and a point setter, so
 * an uploader can work with any implementer without knowing its concrete type.
 */
package net.teltaza.kiotviet.io.model

import androidx.collection.LongSparseArray
import io.realm.RealmList
import io.realm.RealmModel

/**
 * A local document that is uploaded to the server (Return implements it).
 */
interface UploadInvoiceInterface {
    var id: Long
    var customerId: Long
    var priceBookId: Long
    var subTotal: Double
    var payments: RealmList<Payment>
    /**
     * The out projection lets an implementer expose a list of any RealmModel subtype; callers can
     * read its items only as RealmModel.
     */
    val itemDetails: RealmList<out RealmModel>?
    val saItemDetails: LongSparseArray<out RealmModel>?
    val deliveryDetail: DeliveryDetail?
    val invoicePromotions: RealmList<InvoicePromotion>?

    fun getPurchaseDate(): String?
    fun getInvoiceDetailWrappers(): List<InvoiceDetailWrapper>?
    fun getDiscountRatio(): Double
    fun isPayByPoint(): Boolean
    fun setPoint(point: Double)
    fun isUsingVAT(): Boolean
    fun isCreateOrder(): Boolean
}
