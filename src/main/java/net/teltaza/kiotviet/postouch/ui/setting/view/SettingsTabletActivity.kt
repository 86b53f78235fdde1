/*
 * Builds the tablet settings screen: it reads printing and general POS options from the
 * Realm-backed AppConfig into switches, copy counters, template spinners and radio groups, and
 * writes them back when the user presses back. onCreate fills the views, wires every row and
 * button, loads the printer list through loadPrinters and opens the general tab. The lazily opened
 * realm and the appConfig read from it are shared by all methods and closed in onDestroy. A
 * printer selection is saved as soon as it is made through saveSelectedPrinterId; every other
 * option is saved only in onBackPressed, so leaving through the toolbar's finish() does not save
 * them.
 */
package net.teltaza.kiotviet.postouch.ui.setting.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.nfc.NfcManager
import android.os.Build
import android.os.Bundle
import android.util.LongSparseArray
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton

import androidx.core.content.ContextCompat

import com.fasterxml.jackson.databind.ObjectMapper

import io.realm.Realm

import java.io.IOException

import kotlinx.android.synthetic.main.activity_settings_tablet_new.*

import net.teltaza.kiotviet.io.model.AppConfig
import net.teltaza.kiotviet.io.model.CurrencyFormatDB
import net.teltaza.kiotviet.io.model.Printer
import net.teltaza.kiotviet.io.model.PrinterSettings
import net.teltaza.kiotviet.io.model.PrintingTemplate
import net.teltaza.kiotviet.touch.R
import net.teltaza.kiotviet.ui.BaseActivity
import net.teltaza.kiotviet.ui.adapter.PrinterListAdapter
import net.teltaza.kiotviet.ui.widget.DividerItemDecoration
import net.teltaza.kiotviet.util.Util

import unnamed.BillCountWatcher
import unnamed.OnPrinterItemListener
import unnamed.PosSettingsSaver
import unnamed.PrinterSettingsSaver
import unnamed.PrintingTemplateHelper
import unnamed.ReturnCountWatcher
import unnamed.ReturnTemplateSelectCallback
import unnamed.SessionManager
import unnamed.SubScreenSupport
import unnamed.TemplateSelectCallback
import unnamed.TemplateSpinnerAdapter
import unnamed.ViewVisibilityHelper

/**
 * Settings screen for tablets.
 */
class SettingsTabletActivity : BaseActivity() {
    /**
     * Kept in a field so onActivityResult can call refresh on the open dialog when the sync screen
     * returns with request code 1001.
     */
    private var addPrinterDialog: AddPrinterDialogFragment? = null
    /**
     * Reassigned on every loadPrinters call and changed in place when an item is deleted; the
     * adapter's items point to this same list.
     */
    private var printers: MutableList<Printer>? = null
    private var printerAdapter: PrinterListAdapter? = null
    /**
     * The checked printer; on delete its id is compared with the removed row so the saved
     * selection can be reset to -1.
     */
    private var selectedPrinter: Printer? = null
    /**
     * The id 0 stands for the synthetic default entry at the head of invoiceTemplates;
     * onBackPressed saves whatever value this holds, and the spinner callbacks receive the
     * activity.
     */
    var defaultInvoiceTemplateId : Int = 0
    var defaultReturnTemplateId : Int = 0
    var dirty : Boolean = false
    /**
     * Opened on first access, which happens in onCreate through appConfig and the template lists,
     * and closed in onDestroy only if it is still open.
     */
    private val realm: Realm by lazy { Realm.getDefaultInstance() }
    /**
     * saveSelectedPrinterId changes this object inside a transaction on the same realm, so any
     * other write to it needs a transaction too.
     */
    private val appConfig: AppConfig by lazy { SessionManager.getSettings(realm) }
    private var selectedPrinterId: Int = -1
    /**
     * Templates of kind 2 with a default entry (id 0, default label) put first, so the spinner
     * always offers a default choice that matches a stored id of 0. For example, if the helper
     * returns A(5) and B(7), the list becomes Default(0), A(5), B(7).
     */
    private val invoiceTemplates: List<PrintingTemplate> by lazy {
        PrintingTemplateHelper.getTemplates(realm, 2).let {
            // The cast works because Kotlin's toMutableList builds an ArrayList.
            val mutable = it.toMutableList() as ArrayList<PrintingTemplate>
            mutable.add(0,PrintingTemplate().apply {
                id = 0
                name = getString(R.string.pref_print_template_kind_default)
            })
            return@let mutable
        }
    }
    /**
     * Built the same way as invoiceTemplates, but from templates of kind 3.
     */
    private val returnTemplates : List<PrintingTemplate> by lazy {
        PrintingTemplateHelper.getTemplates(realm, 3).let {
            val mutable = it.toMutableList() as ArrayList<PrintingTemplate>
            mutable.add(0,PrintingTemplate().apply {
                id = 0
                name = getString(R.string.pref_print_template_kind_default)
            })
            return@let mutable
        }
    }

    companion object {
        const val DEFAULT_TAG = 0
    }

    /**
     * Steps run in this order: theme, layout, toolbar, the print section, the printer list, the
     * general section, then the tab click at the end. Views are filled from appConfig before the
     * user can touch them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must be set before setContentView, or the inflated views will not use it.
        setTheme(R.style.AppTheme_PopupDropDown)
        setContentView(R.layout.activity_settings_tablet_new)

        intent?.getStringExtra("setting_type")
        setTitle(R.string.action_settings)
        // The navigation button calls finish() directly and skips onBackPressed, so changes made
        // on the screen are not saved on this path.
        toolbar?.let {
            setSupportActionBar(it)

            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_toolbar_tablet_selector)
            it.setNavigationOnClickListener {
                finish()
            }
        }

        bannerMyKiot?.setOnClickListener {

        }

        // Tapping a row only flips its switch. For the enable switch, the flip fires the checked
        // listener below, which shows or hides the dependent rows.
        vEnablePrinter.setOnClickListener {
            scEnablePrinter.isChecked = !scEnablePrinter.isChecked
        }
        vChoosePrintingTemplateBeforePrint.setOnClickListener {
            scChoosePrintingTemplateBeforePrint?.let { check ->
                check.isChecked = !check.isChecked
            }
        }
        vPrinterOpenCashDrawer.setOnClickListener {
            scPrinterOpenCashDrawer?.let { check ->
                check.isChecked = !check.isChecked
            }
        }
        vSeePrintingBeforePrint.setOnClickListener{
            scSeePrintingBeforePrint?.let { check ->
                check.isChecked = !check.isChecked
            }
        }
        scEnablePrinter.setOnCheckedChangeListener { _, isChecked ->

            // Show/hide option that related to print.
            val toggleViewVisibility = { view: View? ->
                view?.visibility = if (isChecked) View.VISIBLE else View.GONE
            }
            vPrinterDetail?.let(toggleViewVisibility)
            vChoosePrintingTemplateBeforePrint?.let(toggleViewVisibility)
            vPrinterOpenCashDrawer?.let(toggleViewVisibility)
            vSeePrintingBeforePrint?.let(toggleViewVisibility)
        }
        // When the dialog closes, the printers list exposed by SettingsPrefActivity is saved, then
        // loadPrinters(true) runs so that a sole printer becomes the selected one.
        btnAddPrinter.setOnClickListener {
            addPrinterDialog = AddPrinterDialogFragment()
            addPrinterDialog?.let {dialog->
                dialog.setOnDismissListener {
                    SessionManager.savePrinters(this,SettingsPrefActivity.printers)
                    loadPrinters(true)
                }
                dialog.show(supportFragmentManager, AddPrinterDialogFragment.TAG)
            }
        }

        //set data for print settings
        scEnablePrinter.isChecked = appConfig.enablePrinter
        // Visibility is also set here because the checked listener fires only when the state
        // changes. If enablePrinter matches the switch's initial state, the listener never runs.
        vPrinterDetail.visibility = if (appConfig.enablePrinter) View.VISIBLE else View.GONE
        vChoosePrintingTemplateBeforePrint.visibility = if (appConfig.enablePrinter) View.VISIBLE else View.GONE
        vPrinterOpenCashDrawer.visibility = if (appConfig.enablePrinter) View.VISIBLE else View.GONE
        vSeePrintingBeforePrint.visibility = if (appConfig.enablePrinter) View.VISIBLE else View.GONE
        scChoosePrintingTemplateBeforePrint.isChecked = appConfig.chooseTemplateBeforePrint
        scPrinterOpenCashDrawer.isChecked = appConfig.printerOpenCashDrawer
        scSeePrintingBeforePrint.isChecked = appConfig.seePrintingBefore

        // Click event on each item of "Printing invoice" section
        vPrinterCreateInvoice.setOnClickListener {
            scPrinterCreateInvoice?.let { check ->
                check.isChecked = !check.isChecked
            }
        }
        defaultInvoiceTemplateId = appConfig.defaultInvoicePrintingTemplate
        scPrinterCreateInvoice.isChecked = appConfig.enablePrintInvoice
        // A stored count of 0 is shown as 1, so a new config starts at one copy: 0 shows "1" and 3
        // shows "3".
        val numberOfBill1 = if (appConfig.printNumberOfBill == 0) 1 else appConfig.printNumberOfBill
        etNumberOfBillInvoice.setText(numberOfBill1.toString())
        // If no template has the stored id, the label shows the default name.
        tvPrinterTemplateKindInvoice.let {template ->
            val n = invoiceTemplates.find { it.id == defaultInvoiceTemplateId }?.name
            template.text = n ?: getString(R.string.pref_print_template_kind_default)
        }

        // The adapter receives the currently chosen id. The button opens the spinner's popup
        // through performClick.
        spPrinterTemplateKindInvoice.let {spinner ->
            val templateSelectCallback = TemplateSelectCallback(this,1)
            val adapter = TemplateSpinnerAdapter(defaultInvoiceTemplateId, this, templateSelectCallback)
            adapter.addAll(invoiceTemplates)
            spinner.adapter = adapter
            btnPrintTemplateInvoice.setOnClickListener {
                spinner.performClick()
            }
        }

        // The minus button stops at 1: "4" becomes "3" and "1" stays "1". Text that does not parse
        // counts as 0, so minus does nothing and plus gives "1".
        ivMinusNumberOfBillInvoice.setOnClickListener {
            val numberOfBill = parseIntOrZero(etNumberOfBillInvoice)
            if (numberOfBill > 1) {
                etNumberOfBillInvoice?.setText((numberOfBill - 1).toString())
            }
        }
        ivPlusNumberOfBillInvoice.setOnClickListener {
            etNumberOfBillInvoice?.let { i ->
                val numberOfBill = parseIntOrZero(i)
                i.setText((numberOfBill + 1).toString())
            }
        }
        etNumberOfBillInvoice.addTextChangedListener(BillCountWatcher(this))

        // Click event on each item of "Printing return" section
        vPrinterCreateReturn.setOnClickListener {
            scPrinterCreateReturn?.let { check ->
                check.isChecked = !check.isChecked
            }
        }
        defaultReturnTemplateId = appConfig.defaultReturnPrintingTemplate
        scPrinterCreateReturn.isChecked = appConfig.enablePrintReturn
        val numberOfBill2 = if (appConfig.printNumberOfBillReturn == 0) 1 else appConfig.printNumberOfBillReturn
        etNumberOfBillReturn.setText(numberOfBill2.toString())
        tvPrinterTemplateKindReturn.let {template ->
            val n = returnTemplates.find { it.id == defaultReturnTemplateId }?.name
            template.text = n ?: getString(R.string.pref_print_template_kind_default)
        }

        // Same wiring as the invoice spinner. Setting the adapter after the click listener makes
        // no difference, because the click can only happen later.
        spPrinterTemplateKindReturn.let {spinner->
            val templateSelectCallback = ReturnTemplateSelectCallback(this,3)
            val adapter = TemplateSpinnerAdapter(defaultReturnTemplateId, this, templateSelectCallback)
            adapter.addAll(returnTemplates)
            btnPrintTemplateReturn.setOnClickListener {
                spinner.performClick()
            }
            spinner.adapter = adapter
        }

        ivMinusNumberOfBillReturn.setOnClickListener{
            val numberOfBill = parseIntOrZero(etNumberOfBillReturn)
            if (numberOfBill > 1) {
                etNumberOfBillReturn?.setText((numberOfBill - 1).toString())
            }
        }
        ivPlusNumberOfBillReturn.setOnClickListener{
            etNumberOfBillReturn?.let { i ->
                val numberOfBill = parseIntOrZero(i)
                i.setText((numberOfBill + 1).toString())
            }
        }
        etNumberOfBillReturn.addTextChangedListener(ReturnCountWatcher(this))

        // Load printer list
        loadPrinters(false)

        vAddMultipleProduct.setOnClickListener {
            scAddMultipleProduct?.let { head ->
                head.isChecked = !head.isChecked
            }
        }
        vChangeUnitPrice.setOnClickListener {
            scChangeUnitPrice?.let { head ->
                head.isChecked = !head.isChecked
            }
        }
        vCustomerAutoPay.setOnClickListener {
            scCustomerAutoPay?.let { head ->
                head.isChecked = !head.isChecked
            }
        }
        vSubScreen.setOnClickListener{
            scSubScreen?.let { head ->
                head.isChecked = !head.isChecked
            }
        }

        // The request code 1001 is the one onActivityResult checks before it refreshes the
        // add-printer dialog.
        vSyncProduct.setOnClickListener {
            startActivityForResult(Intent(this@SettingsTabletActivity, SyncProductActivity::class.java).apply {
                putExtra("",true)
            },1001)

        }

        vOpenSourceLicence.setOnClickListener {
            val intent = Intent(this@SettingsTabletActivity, OpenSourceLicencesActivity::class.java)
            startActivity(intent)
        }

        // Soft post config

        tvSoftPosStatus.let {head->
            head.setOnClickListener {
                startActivity(Intent(this, WorkTokenActivity::class.java))
            }
            head.text = getString(if(SessionManager.isSoftPosActivated(this, realm)) R.string.activated_soft_post_status else R.string.not_activated_soft_post_status)
        }

        // The stored sort value is used as a child index, so the order of the radio buttons
        // decides what each value means. onBackPressed saves the index the same way. An index
        // outside the group gives a null child, the safe cast fails, and no button is checked.
        rgSortProduct.let { radioGroup ->
            (radioGroup.getChildAt(appConfig.sortProductBy) as? RadioButton)?.isChecked = true
        }

        rgSortProductInInvoice.let {radioGroup ->
            (radioGroup.getChildAt(appConfig.sortProductInInvoiceBy) as? RadioButton)?.isChecked = true
        }

        scAddMultipleProduct.isChecked = appConfig.addMultipleProduct
        scChangeUnitPrice.isChecked = appConfig.changeUnitPrice
        scCustomerAutoPay.isChecked = appConfig.customerAutoPay
        scSubScreen.isChecked = SessionManager.isUsingSubScreen(this)

        tvBuildVersion.text = getString(R.string.pref_content_build_version,"1.1.12.1")
        //softpos
        val nfcAdapterNfcManager = getSystemService(Context.NFC_SERVICE) as NfcManager?
        val nfcAdapter = nfcAdapterNfcManager?.defaultAdapter
        // The soft POS row is shown only when the device has an NFC adapter, runs Android 8.0 (API
        // 26) or later, and the stored support flag is true.
        val visiblePost = nfcAdapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getSharedPreferences("sp_kiot",0).getBoolean("sp_soft_pos_is_support",false)
        ViewVisibilityHelper.setVisible(vSoftPosConfig, visiblePost)


        // The unit-price row depends on the user's privilege, and the sub-screen row depends on
        // the device's support check.
        SessionManager.getPrivilege(realm).let { privilege ->
            vChangeUnitPrice.visibility = if (privilege.invoiceChangeUnitPrice) View.VISIBLE else View.GONE
            vSubScreen.visibility = if (SubScreenSupport.isSupported(this)) View.VISIBLE else View.GONE
        }
        // The two tab buttons switch between the sections: each shows its own panel, hides the
        // other and marks only itself as selected.
        tvSettingGeneral.setOnClickListener {
            vSettingGeneral?.let { view->
                ViewVisibilityHelper.setVisible(view, true)
            }
            vSettingPrint?.let { view->
                ViewVisibilityHelper.setVisible(view, false)
            }

            tvSettingGeneral?.isSelected = true
            tvSettingPrinter?.isSelected = false
        }

        tvSettingPrinter.setOnClickListener {
            vSettingGeneral?.let { view->
                ViewVisibilityHelper.setVisible(view, false)
            }
            vSettingPrint?.let { view->
                ViewVisibilityHelper.setVisible(view, true)
            }
            tvSettingGeneral?.isSelected = false
            tvSettingPrinter?.isSelected = true
        }
        // Opens the general tab first each time the screen is created.
        tvSettingGeneral.performClick()

        // Lists every stored currency code except the default one, compared case-sensitively and
        // joined by commas. With VND, USD and EUR stored and VND as default, the text is
        // "USD,EUR". If nothing is left, the text is not changed.
        if(SessionManager.isMultiCurrencyEnabled(this) && SessionManager.getPrivilege(realm).isPosParameterMultiCurrencyUpdateExchangeRate){
            vCurrencyConfig.visibility = View.VISIBLE
            val local = realm.where(CurrencyFormatDB::class.java).findAll()
            val idUpdate = StringBuilder()
            val abbreviation = Util.getDefaultCurrency().abbreviation
            local.forEach {
                if (!it.currencyCode.equals(abbreviation, ignoreCase = false)) {
                    idUpdate.append(it.currencyCode).append(",")
                }
            }
            if(idUpdate.isNotEmpty()){
                tvCurrency.text = idUpdate.substring(0, idUpdate.length-1)
            }
        }else{
            vCurrencyConfig.visibility = View.GONE
        }

        // The listener is attached even when the row is hidden; a view set to GONE receives no
        // clicks.
        vCurrencyConfig.setOnClickListener {
            startActivity(Intent(this, CurrencyConfigActivity::class.java))
        }
    }



    /**
     * When any touch lifts while an EditText has focus, the keyboard is hidden and focus cleared.
     * The event is then still dispatched, so the tap reaches its target as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_UP) {
            val focusedView = currentFocus
            if (focusedView is EditText) {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)

                focusedView.clearFocus()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * If the dialog was never opened, the safe call skips the refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            addPrinterDialog?.refresh()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reads every control on the main thread before the async transactions run, then saves the
     * printing options twice (through a Realm transaction and as JSON in shared preferences),
     * saves the general options through Realm, and saves the sub-screen flag in preferences.
     */
    override fun onBackPressed() {
        val printerEnable = scEnablePrinter.isChecked
        val autoPrint = scChoosePrintingTemplateBeforePrint.isChecked
        val autoOpenCashTray = scPrinterOpenCashDrawer.isChecked
        val autoPrintInvoice = scPrinterCreateInvoice.isChecked
        // An empty counter saves 0, which onCreate shows as 1 the next time the screen opens.
        val invoiceNumberOfBill = parseIntOrZero(etNumberOfBillInvoice)
        val autoPrintInvoiceTemplate = defaultInvoiceTemplateId
        val autoPrintReturn = scPrinterCreateReturn.isChecked
        val returnNumberOfBill = parseIntOrZero(etNumberOfBillReturn)
        val autoPrintReturnTemplate = defaultReturnTemplateId
        val seePrintingBefore = scSeePrintingBeforePrint.isChecked
        val realmInstance = Realm.getDefaultInstance()
        realmInstance.executeTransactionAsync(PrinterSettingsSaver(
                printerEnable = printerEnable,
                choosePrintingTemplateBeforePrint = autoPrint,
                openCashDrawerEnable = autoOpenCashTray,
                autoPrintInvoiceEnable = autoPrintInvoice,
                invoiceNumberOfBill = invoiceNumberOfBill,
                autoPrintInvoiceTemplate = autoPrintInvoiceTemplate,
                autoPrintReturnEnable = autoPrintReturn,
                returnNumberOfBill = returnNumberOfBill,
                autoPrintReturnTemplate = autoPrintReturnTemplate,
                seePrintingBefore = seePrintingBefore
        ), null, null)

        // The same printing values are written as JSON under a key that contains the account key,
        // so each account keeps its own copy.
        val printerSettings = PrinterSettings().apply {
            enablePrinter = scEnablePrinter.isChecked
            chooseTemplateBeforePrint = scChoosePrintingTemplateBeforePrint.isChecked
            printerOpenCashDrawer = scPrinterOpenCashDrawer.isChecked
            enablePrintInvoice = scPrinterCreateInvoice.isChecked
            printNumberOfBill = parseIntOrZero(etNumberOfBillInvoice)
            defaultInvoicePrintingTemplate = defaultInvoiceTemplateId
            enablePrintReturn = scPrinterCreateReturn.isChecked
            printNumberOfBillReturn = parseIntOrZero(etNumberOfBillReturn)
            defaultReturnPrintingTemplate = defaultReturnTemplateId
            this.seePrintingBefore = scSeePrintingBeforePrint.isChecked
        }
        val preferences = getSharedPreferences("sp_kiot",Context.MODE_PRIVATE)
        // Jackson's serialisation exceptions extend IOException, so a failed write is caught here
        // and the other saves still run.
        try {
            preferences.edit()
                    .putString("sp_printer_settings_${SessionManager.getAccountKey(this)}", ObjectMapper().writeValueAsString(printerSettings)).apply()
        }catch(e : IOException){
            e.printStackTrace()
        }

        // save general config
        realmInstance.executeTransactionAsync(PosSettingsSaver(
                addMultipleProduct = scAddMultipleProduct.isChecked,
                changeUnitPrice = scChangeUnitPrice.isChecked,
                customerAutoPay = scCustomerAutoPay.isChecked,
                sortProduct = rgSortProduct.indexOfChild(findViewById<View>(rgSortProduct.checkedRadioButtonId)),
                sortProductInInvoice = rgSortProductInInvoice.indexOfChild(findViewById<View>(rgSortProductInInvoice.checkedRadioButtonId))
        ), null, null)
        realmInstance.close()

        preferences.edit().putBoolean("sp_using_sub_screen", scSubScreen.isChecked).apply()
        super.onBackPressed()
    }

    /**
     * Closes the realm used for appConfig, the templates and the printer selection.
     */
    override fun onDestroy() {
        if (!realm.isClosed) {
            realm.close()
        }
        super.onDestroy()
    }

    /**
     * The first call builds the adapter, with the selection taken from SessionManager. Later calls
     * only swap in the new list and refresh. The divider is added only when the adapter is
     * created, so it is never added twice.
     */
    private fun loadPrinters(isAdd : Boolean) {
        printers = SessionManager.getPrinters(this)
        val printerSelection = LongSparseArray<Printer>()
        // Called with true after the add dialog closes: if the list now has exactly one printer,
        // that printer becomes the selection.
        if(isAdd){
            if(printers?.size == 1){
                printerSelection.clear()
                // A missing id falls back to the key 0.
                printerSelection.put(printers?.get(0)?.id?.toLong() ?: 0L,printers?.get(0))
                printerAdapter?.selection = printerSelection
            }
        }
        // The empty label shows when the list is null or has no items.
        tvPrinterEmpty.visibility = if (printers.isNullOrEmpty()) View.VISIBLE else View.GONE

        printerAdapter?.let {
                it.items = printers
                it.notifyDataSetChanged()
                Unit
        } ?: run {
            if (appConfig != null) {
                selectedPrinter = SessionManager.getSelectedPrinter(this,realm)
                selectedPrinter?.let {
                    printerSelection.put(it.id.toLong(),it)
                }
            }
            printerAdapter = PrinterListAdapter(this, printers, object : OnPrinterItemListener{
                override fun onItemDelete(itemView: View?, position: Int) {
                    // Deleting the selected printer first resets the saved selection to -1. The
                    // row is then removed, the list saved and the empty label updated.
                    if(selectedPrinter != null && selectedPrinter?.id == printers?.get(position)?.id) saveSelectedPrinterId(-1)
                    printers?.removeAt(position)

                    printerAdapter?.notifyDataSetChanged()
                    SessionManager.savePrinters(this@SettingsTabletActivity,printers)

                    tvPrinterEmpty.visibility = if (printers.isNullOrEmpty()) View.VISIBLE else View.GONE

                }
                // Only one printer can be selected: the map is cleared, the checked printer put
                // in, and its id saved straight away.
                override fun onItemChecked(itemView: View?, position: Int, isSelect: Boolean) {
                    selectedPrinter = printers?.get(position)
                    printerSelection.clear()
                    printerSelection.put(selectedPrinter?.id?.toLong() ?: 0L,selectedPrinter)
                    printerAdapter?.selection = printerSelection
                    printerAdapter?.notifyDataSetChanged()

                    printers?.get(position)?.id?.also {
                        saveSelectedPrinterId(it)
                    }
                }
                // A tap on the row clicks the row's checkbox, so both kinds of tap go through
                // onItemChecked.
                override fun onItemClick(itemView: View?, position: Int) {
                    if (printerAdapter != null && itemView != null) {
                        (itemView.findViewById<View>(R.id.cb_select) as CheckBox).performClick()
                    }
                }
            },printerSelection).apply {
                // multiSelect is false, so the adapter keeps a single selection.
                multiSelect = false
            }
            rvPrinters.adapter = printerAdapter
            rvPrinters.addItemDecoration(DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.item_divider_simple)))
        }
    }

    /**
     * Returns 0 for a null view, empty text, non-numeric text or a number outside the Int range,
     * because toIntOrNull gives null in those cases. For example, "12" gives 12 and "abc" gives 0.
     */
    private fun parseIntOrZero(text: EditText?): Int {
        return text?.text?.toString()?.toIntOrNull() ?: 0
    }

    /**
     * Writes the id to appConfig in a synchronous transaction on the main realm and copies it to
     * shared preferences. The value -1 means no printer, as onItemDelete uses it.
     */
    private fun saveSelectedPrinterId(printerId: Int) {
        realm.beginTransaction()
        appConfig.selectedPrinterId = printerId
        realm.commitTransaction()
        getSharedPreferences("sp_kiot",Context.MODE_PRIVATE).edit().putInt("sp_last_inter",printerId).apply()
    }

}
