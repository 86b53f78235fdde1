package net.teltaza.kiotviet.io.model

import io.realm.RealmObject

/**
 * A voucher, sent to be validated and kept in a voucher payment's list.
 */
open class VoucherOnline : RealmObject()
