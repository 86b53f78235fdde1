/*
 * Shows a fixed text page: the licences string goes into the shared text layout, and the toolbar's
 * up arrow closes the screen.
 */
package net.teltaza.kiotviet.postouch.ui.setting.view

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import net.teltaza.kiotviet.touch.R
import net.teltaza.kiotviet.ui.BaseActivity

/** The licences of the libraries the app is built with. */
class OpenSourceLicencesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same single-text layout that the sync screen uses; here tv_content holds the licence
        // text.
        setContentView(R.layout.activity_setting_text)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        setTitle(R.string.pref_title_open_source_licence)
        findViewById<TextView>(R.id.tv_content)!!.setText(R.string.open_source_licences)
    }
}
