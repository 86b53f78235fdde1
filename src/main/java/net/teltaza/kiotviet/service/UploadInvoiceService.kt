package net.teltaza.kiotviet.service
import android.app.IntentService
import android.content.Context
import android.content.Intent
class UploadInvoiceService : IntentService("UploadInvoiceService") {
    override fun onHandleIntent(intent: Intent?) {}
    companion object {
        @JvmStatic
        fun enqueueWork(context: Context, intent: Intent) { context.startService(intent) }
    }
}
