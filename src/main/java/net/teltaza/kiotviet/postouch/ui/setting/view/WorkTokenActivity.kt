/*
 * Reports whether SoftPOS is activated on this device and activates it with the typed work token.
 * The status line is read when the screen opens and read again after every activation attempt,
 * whether it succeeded or not.
 */
package net.teltaza.kiotviet.postouch.ui.setting.view

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.cardtek.softpos.SoftPos
import io.realm.Realm
import net.teltaza.kiotviet.touch.R
import net.teltaza.kiotviet.ui.BaseActivity
import unnamed.SessionManager

/** SoftPOS on this device: whether it is activated, and its activation with the work token the shop was given. */
class WorkTokenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_token)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        setTitle(R.string.pref_title_soft_pos)
        showStatus()
        findViewById<TextView>(R.id.btn_activate)!!.setOnClickListener {
            // Surrounding spaces are trimmed before the token is handed to SoftPos.activate.
            val token = findViewById<EditText>(R.id.edt_work_token)!!.text.toString().trim()
            // A false return means activation failed; the user gets a toast and the status below
            // still refreshes.
            if (!SoftPos.activate(this, token)) {
                Toast.makeText(this, R.string.soft_pos_activate_failed, Toast.LENGTH_LONG).show()
            }
            showStatus()
        }
    }

    private fun showStatus() {
        // The activation state comes from SessionManager, given a Realm that is opened only for
        // this check and closed by use.
        val activated = Realm.getDefaultInstance().use { SessionManager.isSoftPosActivated(this, it) }
        findViewById<TextView>(R.id.tv_status)!!.setText(
                if (activated) R.string.activated_soft_post_status else R.string.not_activated_soft_post_status)
    }
}
