// The views of layout activity_settings_tablet_new under their ids' names, looked up on the activity, as the Kotlin
// Android Extensions plugin (which does not run in this Maven build) would give them.
package kotlinx.android.synthetic.main.activity_settings_tablet_new

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import net.teltaza.kiotviet.touch.R

/**
 * Looks the id up in the activity's current content view on every access, with no caching, so
 * reading a property in a loop repeats the search. The !! throws NullPointerException when the
 * view is absent, for instance before setContentView or in a layout without that id. T comes from
 * the property's declared type, so a view of another class fails with ClassCastException when the
 * property is read.
 */
private fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

/**
 * Top of the layout: the toolbar and banner, then a TextView and a View for each of the general
 * and the printer settings.
 */
val Activity.toolbar: Toolbar get() = find(R.id.toolbar)
val Activity.bannerMyKiot: View get() = find(R.id.bannerMyKiot)
val Activity.tvSettingGeneral: TextView get() = find(R.id.tvSettingGeneral)
val Activity.tvSettingPrinter: TextView get() = find(R.id.tvSettingPrinter)
val Activity.vSettingGeneral: View get() = find(R.id.vSettingGeneral)
val Activity.vSettingPrint: View get() = find(R.id.vSettingPrint)

/**
 * Printer settings: each option is a row View with a v prefix, paired with a SwitchCompat under
 * the same name with an sc prefix. The printer list is a RecyclerView with tvPrinterEmpty and
 * btnAddPrinter beside it.
 */
val Activity.vEnablePrinter: View get() = find(R.id.vEnablePrinter)
val Activity.scEnablePrinter: SwitchCompat get() = find(R.id.scEnablePrinter)
val Activity.vPrinterDetail: View get() = find(R.id.vPrinterDetail)
val Activity.rvPrinters: RecyclerView get() = find(R.id.rvPrinters)
val Activity.tvPrinterEmpty: TextView get() = find(R.id.tvPrinterEmpty)
val Activity.btnAddPrinter: View get() = find(R.id.btnAddPrinter)
val Activity.vChoosePrintingTemplateBeforePrint: View get() = find(R.id.vChoosePrintingTemplateBeforePrint)
val Activity.scChoosePrintingTemplateBeforePrint: SwitchCompat get() = find(R.id.scChoosePrintingTemplateBeforePrint)
val Activity.vPrinterOpenCashDrawer: View get() = find(R.id.vPrinterOpenCashDrawer)
val Activity.scPrinterOpenCashDrawer: SwitchCompat get() = find(R.id.scPrinterOpenCashDrawer)
val Activity.vSeePrintingBeforePrint: View get() = find(R.id.vSeePrintingBeforePrint)
val Activity.scSeePrintingBeforePrint: SwitchCompat get() = find(R.id.scSeePrintingBeforePrint)

/**
 * Invoice printing: a row and its switch, minus and plus views around the EditText that holds the
 * number of bills, a template button, and a TextView and Spinner for the template kind.
 */
val Activity.vPrinterCreateInvoice: View get() = find(R.id.vPrinterCreateInvoice)
val Activity.scPrinterCreateInvoice: SwitchCompat get() = find(R.id.scPrinterCreateInvoice)
val Activity.ivMinusNumberOfBillInvoice: View get() = find(R.id.ivMinusNumberOfBillInvoice)
val Activity.etNumberOfBillInvoice: EditText get() = find(R.id.etNumberOfBillInvoice)
val Activity.ivPlusNumberOfBillInvoice: View get() = find(R.id.ivPlusNumberOfBillInvoice)
val Activity.btnPrintTemplateInvoice: View get() = find(R.id.btnPrintTemplateInvoice)
val Activity.tvPrinterTemplateKindInvoice: TextView get() = find(R.id.tvPrinterTemplateKindInvoice)
val Activity.spPrinterTemplateKindInvoice: Spinner get() = find(R.id.spPrinterTemplateKindInvoice)

/**
 * The same set of views for returns, with Return in place of Invoice in every id.
 */
val Activity.vPrinterCreateReturn: View get() = find(R.id.vPrinterCreateReturn)
val Activity.scPrinterCreateReturn: SwitchCompat get() = find(R.id.scPrinterCreateReturn)
val Activity.ivMinusNumberOfBillReturn: View get() = find(R.id.ivMinusNumberOfBillReturn)
val Activity.etNumberOfBillReturn: EditText get() = find(R.id.etNumberOfBillReturn)
val Activity.ivPlusNumberOfBillReturn: View get() = find(R.id.ivPlusNumberOfBillReturn)
val Activity.btnPrintTemplateReturn: View get() = find(R.id.btnPrintTemplateReturn)
val Activity.tvPrinterTemplateKindReturn: TextView get() = find(R.id.tvPrinterTemplateKindReturn)
val Activity.spPrinterTemplateKindReturn: Spinner get() = find(R.id.spPrinterTemplateKindReturn)

/**
 * General options: more row and switch pairs, two RadioGroups for product sorting, then rows and
 * TextViews down to tvBuildVersion.
 */
val Activity.vAddMultipleProduct: View get() = find(R.id.vAddMultipleProduct)
val Activity.scAddMultipleProduct: SwitchCompat get() = find(R.id.scAddMultipleProduct)
val Activity.vChangeUnitPrice: View get() = find(R.id.vChangeUnitPrice)
val Activity.scChangeUnitPrice: SwitchCompat get() = find(R.id.scChangeUnitPrice)
val Activity.vCustomerAutoPay: View get() = find(R.id.vCustomerAutoPay)
val Activity.scCustomerAutoPay: SwitchCompat get() = find(R.id.scCustomerAutoPay)
val Activity.vSubScreen: View get() = find(R.id.vSubScreen)
val Activity.scSubScreen: SwitchCompat get() = find(R.id.scSubScreen)
val Activity.rgSortProduct: RadioGroup get() = find(R.id.rgSortProduct)
val Activity.rgSortProductInInvoice: RadioGroup get() = find(R.id.rgSortProductInInvoice)
val Activity.vSyncProduct: View get() = find(R.id.vSyncProduct)
val Activity.vCurrencyConfig: View get() = find(R.id.vCurrencyConfig)
val Activity.tvCurrency: TextView get() = find(R.id.tvCurrency)
val Activity.vSoftPosConfig: View get() = find(R.id.vSoftPosConfig)
val Activity.tvSoftPosStatus: TextView get() = find(R.id.tvSoftPosStatus)
val Activity.vOpenSourceLicence: View get() = find(R.id.vOpenSourceLicence)
val Activity.tvBuildVersion: TextView get() = find(R.id.tvBuildVersion)
