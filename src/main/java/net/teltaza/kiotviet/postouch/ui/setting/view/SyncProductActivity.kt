/*
 * Starts the branch data sync as soon as the screen opens and waits for its end, showing a running
 * message meanwhile. Of the sync's callbacks, only onResult and onError are used, and each of them
 * closes the screen. On success it reports how many products are now stored and returns RESULT_OK.
 */
package net.teltaza.kiotviet.postouch.ui.setting.view

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import io.realm.Realm
import net.teltaza.kiotviet.io.model.Product
import net.teltaza.kiotviet.receiver.BranchValueReceiver
import net.teltaza.kiotviet.service.GetBranchValueService2
import net.teltaza.kiotviet.touch.R
import net.teltaza.kiotviet.ui.BaseActivity

/**
 * Runs the branch data sync (products and the rest of the branch's data) and reports it; RESULT_OK once it stored
 * everything.
 */
class SyncProductActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_text)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)
        // No up arrow is enabled here; the screen closes itself only from onResult or onError.
        setTitle(R.string.pref_title_sync_product)
        findViewById<TextView>(R.id.tv_content)!!.setText(R.string.sync_product_running)
        GetBranchValueService2.start(this, object : BranchValueReceiver.Callback {
            override fun onStart() {}

            override fun onShow() {}

            override fun onResult(status: Int, data: Bundle) {
                // The sync puts 0 under "CB_ERROR" when every table was stored and 1 when it
                // failed.
                if (data.getInt("CB_ERROR") == 0) {
                    // Counts the products after the new ones were written, on a Realm that use
                    // closes again at once.
                    val count = Realm.getDefaultInstance().use { it.where(Product::class.java).count() }
                    Toast.makeText(this@SyncProductActivity, getString(R.string.sync_product_done, count.toInt()), Toast.LENGTH_LONG).show()
                    setResult(RESULT_OK)
                } else {
                    Toast.makeText(this@SyncProductActivity, R.string.err_msg_get_data, Toast.LENGTH_LONG).show()
                }
                finish()
            }

            override fun onError() {
                Toast.makeText(this@SyncProductActivity, R.string.err_msg_invalid_session, Toast.LENGTH_LONG).show()
                finish()
            }

            override fun onDismiss() {}
        })
    }
}
