package net.teltaza.kiotviet.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.ResultReceiver
import java.io.File
import java.io.IOException
import java.net.URL

/**
 * Saves a product's images into the device's pictures: each URL of "arg_url_image" is downloaded to a file named after
 * "arg_product_name"; the "arg_receiver_download" receiver then gets 8344 with "arg_receiver_download" 1 when all were
 * saved, 0 when one failed.
 */
class DownloadProductImageService : IntentService("DownloadProductImageService") {

    companion object {
        const val RESULT_DOWNLOAD = 8344

        fun enqueueWork(context: Context, work: Intent) {
            ServiceStarter.start(context, work)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        val urls = intent?.getStringArrayListExtra("arg_url_image") ?: return
        val name = (intent.getStringExtra("arg_product_name") ?: "product").replace(Regex("[^\\p{L}\\p{N}]+"), "_")
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        var saved = 1
        try {
            dir.mkdirs()
            urls.forEachIndexed { i, url ->
                URL(url).openStream().use { input ->
                    File(dir, "${name}_${System.currentTimeMillis()}_$i.jpg").outputStream().use { input.copyTo(it) }
                }
            }
        } catch (e: IOException) {
            saved = 0
        }
        val receiver = intent.getParcelableExtra<ResultReceiver>("arg_receiver_download")
        receiver?.send(RESULT_DOWNLOAD, Bundle().apply { putInt("arg_receiver_download", saved) })
    }
}
