/*
 * A Realm transaction that copies five sale options, captured at construction, onto the settings
 * object read from SessionManager in the same realm. Because it is a Realm.Transaction,
 * executeTransaction runs it, and the writes happen inside that transaction.
 */
package unnamed

import io.realm.Realm

/** Writes the settings screen's sale values into the device's AppConfig. */
class PosSettingsSaver(
        private val addMultipleProduct: Boolean,
        private val changeUnitPrice: Boolean,
        private val customerAutoPay: Boolean,
        private val sortProduct: Int,
        private val sortProductInInvoice: Int
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        SessionManager.getSettings(realm).also {
            it.addMultipleProduct = addMultipleProduct
            it.changeUnitPrice = changeUnitPrice
            it.customerAutoPay = customerAutoPay
            it.sortProductBy = sortProduct
            it.sortProductInInvoiceBy = sortProductInInvoice
        }
    }
}
