/*
 * Shows the shop's currencies other than its own with editable exchange rates, refreshes them from
 * the server, and uploads the edits. onCreate draws the stored list at once, then calls
 * getCurrencyList; a reply replaces the stored currencies and the rows are drawn again.
 * showCurrencies rebuilds the currencies field and the rows of ll_currencies together, in the same
 * order, so row i edits currencies[i], which save relies on. save writes the typed rates into the
 * store first, then sends copies with updateCurrency, and closes the screen only when the server
 * accepts them.
 */
package net.teltaza.kiotviet.postouch.ui.setting.view

import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import io.realm.Realm
import net.teltaza.kiotviet.io.AppApi
import net.teltaza.kiotviet.io.model.AppResponse
import net.teltaza.kiotviet.io.model.CurrencyFormatDB
import net.teltaza.kiotviet.io.model.SettingCurrencies
import net.teltaza.kiotviet.touch.R
import net.teltaza.kiotviet.ui.BaseActivity
import net.teltaza.kiotviet.util.Util
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.ApiClientFactory

/**
 * The shop's other currencies and their exchange rates: fetched from the server into the local store, edited here and
 * sent back with updateCurrency.
 */
class CurrencyConfigActivity : BaseActivity() {
    /**
     * Opened on first use, which is the showCurrencies call in onCreate, and closed in onDestroy.
     */
    private val realm: Realm by lazy { Realm.getDefaultInstance() }
    private val api: AppApi by lazy { ApiClientFactory.createRetrofit(this, false).create(AppApi::class.java) }
    private var currencies: List<CurrencyFormatDB> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_currency_config)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        setTitle(R.string.pref_title_currency)
        showCurrencies()
        api.getCurrencyList().enqueue(object : Callback<AppResponse<CurrencyFormatDB>> {
            override fun onResponse(call: Call<AppResponse<CurrencyFormatDB>>, response: Response<AppResponse<CurrencyFormatDB>>) {
                // A reply with no body or no data changes nothing, and neither does a failed call:
                // the stored list stays on screen.
                val data = response.body()?.data ?: return
                // The reply can arrive after the screen was destroyed and its Realm closed in
                // onDestroy, so it is dropped then.
                if (isDestroyed) return
                // Deleting before copying, in one transaction, leaves the store holding exactly
                // the server's list, so a currency the server no longer returns disappears.
                realm.executeTransaction {
                    it.delete(CurrencyFormatDB::class.java)
                    it.copyToRealmOrUpdate(data)
                }
                showCurrencies()
            }

            override fun onFailure(call: Call<AppResponse<CurrencyFormatDB>>, t: Throwable) {}
        })
        findViewById<TextView>(R.id.btn_save)!!.setOnClickListener { save() }
    }

    /** A row a currency other than the shop's own: its code and its rate. */
    private fun showCurrencies() {
        val defaultCode = Util.getDefaultCurrency().abbreviation
        currencies = realm.where(CurrencyFormatDB::class.java).notEqualTo("currencyCode", defaultCode).findAll()
        val rows = findViewById<ViewGroup>(R.id.ll_currencies)!!
        rows.removeAllViews()
        for (currency in currencies) {
            val row = layoutInflater.inflate(R.layout.item_currency_rate, rows, false)
            row.findViewById<TextView>(R.id.tv_currency_code)!!.text = currency.currencyCode
            row.findViewById<EditText>(R.id.edt_exchange_rate)!!.setText(Util.formatQuantity(currency.exchangeRate).replace(",", ""))
            rows.addView(row)
        }
    }

    private fun save() {
        val rows = findViewById<ViewGroup>(R.id.ll_currencies)!!
        realm.executeTransaction {
            currencies.forEachIndexed { i, currency ->
                val rate = rows.getChildAt(i).findViewById<EditText>(R.id.edt_exchange_rate)!!.text.toString().toDoubleOrNull()
                if (rate != null) currency.exchangeRate = rate
            }
        }
        // copyFromRealm gives unmanaged copies of the edited currencies for the request body.
        val body = SettingCurrencies().apply { currencies = realm.copyFromRealm(this@CurrencyConfigActivity.currencies) }
        api.updateCurrency(body).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                if (response.isSuccessful) {
                    finish()
                } else {
                    Toast.makeText(this@CurrencyConfigActivity, R.string.err_msg_get_data, Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                Toast.makeText(this@CurrencyConfigActivity, R.string.err_msg_connection, Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onDestroy() {
        realm.close()
        super.onDestroy()
    }
}
