/*
 * Uploads offline invoices, then offline orders, each in one request, while SessionManager's
 * uploading flag is set. The waiting records are read as detached copies; each reply entry's
 * localId is then looked up again in the store and marked uploaded with the server's code, one
 * transaction per entry. An IOException stops the run quietly, and whatever was not marked is
 * picked up on a later start.
 */
package net.teltaza.kiotviet.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import io.realm.Realm
import io.realm.RealmModel
import net.teltaza.kiotviet.io.AppApi
import net.teltaza.kiotviet.io.model.InvoiceOnline
import net.teltaza.kiotviet.io.model.InvoiceSync
import net.teltaza.kiotviet.io.model.OrderOnline
import unnamed.ApiClientFactory
import unnamed.SessionManager
import java.io.IOException

/**
 * Sends the invoices and the orders made offline (kept with offline set, not yet uploaded) to the server, and marks
 * each one the server took as uploaded, with the code it gave. What the server can't be reached for waits for the
 * next start.
 */
@Suppress("DEPRECATION")
class UploadInvoiceService : IntentService("UploadInvoiceService") {

    override fun onHandleIntent(intent: Intent?) {
        // The flag is set before any work and cleared in finally, so it is cleared even when the
        // upload throws.
        SessionManager.setUploading(this, true)
        try {
            val api = ApiClientFactory.createRetrofit(this, true).create(AppApi::class.java)
            Realm.getDefaultInstance().use { realm ->
                val invoices = waiting(realm, InvoiceOnline::class.java)
                if (invoices.isNotEmpty()) {
                    // A null body marks nothing; only the entries the server returns are marked,
                    // matched by localId to the local id.
                    api.syncInvoice(InvoiceSync(invoices)).execute().body()?.forEach {
                        markUploaded(realm, InvoiceOnline::class.java, it.localId, it.code)
                    }
                }
                // Orders are sent only if the invoice step didn't throw; an IOException there
                // skips them until the next start.
                val orders = waiting(realm, OrderOnline::class.java)
                if (orders.isNotEmpty()) {
                    api.syncOrder(InvoiceSync(orders)).execute().body()?.forEach {
                        markUploaded(realm, OrderOnline::class.java, it.localId, it.code)
                    }
                }
            }
        } catch (e: IOException) {
            // no server: the documents stay offline
        } finally {
            SessionManager.setUploading(this, false)
        }
    }

    /**
     * Only records that are both offline and not yet uploaded are returned, copied out of the
     * store with copyFromRealm so they can go into the request body.
     */
    private fun <T : RealmModel> waiting(realm: Realm, type: Class<T>): List<T> =
        realm.copyFromRealm(realm.where(type).equalTo("offline", true).equalTo("uploaded", false).findAll())

    /**
     * Each entry is marked in its own transaction; an id with no match gives findFirst null, which
     * neither branch takes, so nothing is changed.
     */
    private fun <T : RealmModel> markUploaded(realm: Realm, type: Class<T>, localId: Long, code: String?) {
        realm.executeTransaction { r ->
            when (val document = r.where(type).equalTo("id", localId).findFirst()) {
                is InvoiceOnline -> {
                    document.uploaded = true
                    document.code = code
                }
                is OrderOnline -> {
                    document.uploaded = true
                    document.code = code
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun enqueueWork(context: Context, intent: Intent) {
            ServiceStarter.start(context, intent)
        }
    }
}
