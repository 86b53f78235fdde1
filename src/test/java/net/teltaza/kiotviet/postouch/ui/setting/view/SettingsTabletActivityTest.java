/*
 * Tests the settings screen as a user meets it. Each test signs in, opens settings from the sale
 * screen and taps its rows. It then checks the stored AppConfig, a reopened settings screen, or
 * what a later print or sale screen does. Changes are saved when the screen is left with Back and
 * dropped when it is closed with the toolbar icon. config() waits until a predicate holds on the
 * stored settings, then copies them out so they outlive the Realm. Printed bills are checked as
 * the files ReceiptPrinter.printed lists, one file per copy.
 */
package net.teltaza.kiotviet.postouch.ui.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.model.AppConfig;
import net.teltaza.kiotviet.io.model.CurrencyFormatDB;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.PrintBillActivity;
import net.teltaza.kiotviet.ui.SaleFirstActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import io.realm.Realm;
import printer.ReceiptPrinter;
import unnamed.BillContentFormatter;
import unnamed.SessionManager;

public class SettingsTabletActivityTest extends ShopTestCase {

    /** Signs in and opens the settings from the sale screen's drawer. */
    SettingsTabletActivity openSettings() {
        // signIn returns the resumed sale screen; tapping its drawer item records the settings
        // intent on its shadow, and that intent is then started here.
        SaleFirstActivity sale = signIn();
        tap(sale.findViewById(R.id.nav_settings));
        return Robolectric.buildActivity(SettingsTabletActivity.class, shadowOf(sale).getNextStartedActivity()).setup().get();
    }

    /**
     * A new activity built from the same intent shows only what was stored, since none of the old
     * instance's views carry over.
     */
    static SettingsTabletActivity reopen(Activity settings) {
        return Robolectric.buildActivity(SettingsTabletActivity.class, settings.getIntent()).setup().get();
    }

    static AppConfig config(Predicate<AppConfig> saved) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Polls with waitFor and fails after its 30 seconds; the copy stays readable after the
            // try block closes the Realm, which a managed object would not.
            waitFor(() -> saved.test(SessionManager.getSettings(realm)));
            return realm.copyFromRealm(SessionManager.getSettings(realm));
        }
    }

    /** Taps the rows of the settings' switches, as a user does, then leaves with Back, which saves them. */
    public static AppConfig toggle(Predicate<AppConfig> saved, int... rows) {
        // The activity is built with no intent and no sign-in of its own, so callers sign in
        // first, as the tests here do with openSettings; the rows are tapped in the order given.
        SettingsTabletActivity settings = Robolectric.buildActivity(SettingsTabletActivity.class).setup().get();
        for (int row : rows) tap(settings.findViewById(row));
        settings.onBackPressed();
        return config(saved);
    }

    /** The print screen of an invoice, as a sale opens it. */
    PrintBillActivity printInvoice(String code) {
        try (Realm realm = Realm.getDefaultInstance()) {
            InvoiceOnline invoice = new InvoiceOnline();
            invoice.setCode(code);
            // The invoice carries only its code, and the bill text and the code travel as extras;
            // the tests show that starting PrintBillActivity with them prints, unless the settings
            // hold the print back.
            Intent print = new Intent(app, PrintBillActivity.class)
                    .putExtra("arg_bill_content", BillContentFormatter.format(app, realm, invoice, null, null, null, false, null))
                    .putExtra("arg_print_invoice_code", code);
            return Robolectric.buildActivity(PrintBillActivity.class, print).setup().get();
        }
    }

    static List<View> rows(RecyclerView list) {
        // The list is measured and laid out by hand so RecyclerView creates its rows; only rows
        // that fit in 2000 pixels become children, so a long list comes back cut short.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static void addPrinter(Activity settings, String name, String address) {
        tap(settings.findViewById(R.id.btnAddPrinter));
        // The add dialog is the latest one shown, and its positive button adds the printer with
        // the typed name and address.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_printer_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.edt_printer_address)).setText(address);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDrawerOpensSettingsOnTheGeneralTab() {
        SettingsTabletActivity settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.vSettingGeneral).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.vSettingPrint).getVisibility());

        tap(settings.findViewById(R.id.tvSettingPrinter));
        assertEquals(View.GONE, settings.findViewById(R.id.vSettingGeneral).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.vSettingPrint).getVisibility());
        assertTrue(settings.findViewById(R.id.tvSettingPrinter).isSelected());
    }

    @Test
    public void aPrinterIsAddedChosenAndDeletedAndKeptAcrossVisits() {
        SettingsTabletActivity settings = openSettings();
        addPrinter(settings, "Quầy 1", "192.168.1.50");

        RecyclerView printers = settings.findViewById(R.id.rvPrinters);
        assertEquals(1, rows(printers).size());
        assertEquals(View.GONE, settings.findViewById(R.id.tvPrinterEmpty).getVisibility());
        tap(rows(printers).get(0));
        // Tapping the row chooses the printer; the first printer added to the empty store has id
        // 1.
        assertEquals(1, config(c -> c.getSelectedPrinterId() == 1).getSelectedPrinterId());

        settings = reopen(settings);
        printers = settings.findViewById(R.id.rvPrinters);
        View row = rows(printers).get(0);
        assertEquals("Quầy 1", ((TextView) row.findViewById(R.id.tv_printer_name)).getText().toString());
        // After reopening, the chosen printer's row is checked, so the choice was stored and not
        // just shown.
        assertTrue(((CheckBox) row.findViewById(R.id.cb_select)).isChecked());

        tap(row.findViewById(R.id.tv_delete));
        // Deleting the chosen printer clears the choice to -1, and the list falls back to its
        // empty message.
        assertEquals(-1, config(c -> c.getSelectedPrinterId() == -1).getSelectedPrinterId());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tvPrinterEmpty).getVisibility());
        assertEquals(0, rows(reopen(settings).findViewById(R.id.rvPrinters)).size());
    }

    @Test
    public void copiesAndTemplateAreSavedOnBackAndTheNextPrintTakesThem() throws Exception {
        SettingsTabletActivity settings = openSettings();
        addPrinter(settings, "Quầy 1", "192.168.1.50");
        tap(rows(settings.findViewById(R.id.rvPrinters)).get(0));
        tap(settings.findViewById(R.id.vEnablePrinter));
        assertEquals("1", text(settings, R.id.etNumberOfBillInvoice));
        tap(settings.findViewById(R.id.ivMinusNumberOfBillInvoice));
        // Minus at 1 leaves 1, because the number of copies does not go below one; plus goes from
        // 1 to 2.
        assertEquals("1", text(settings, R.id.etNumberOfBillInvoice));
        tap(settings.findViewById(R.id.ivPlusNumberOfBillInvoice));
        assertEquals("2", text(settings, R.id.etNumberOfBillInvoice));

        // the default, then the branch's two invoice templates
        Spinner spinner = settings.findViewById(R.id.spPrinterTemplateKindInvoice);
        assertEquals(3, spinner.getAdapter().getCount());
        // Clicking the drop-down view at position 2 chooses the third entry, the second template,
        // and its name then shows in the text view.
        spinner.getAdapter().getDropDownView(2, null, spinner).performClick();
        assertEquals("Hóa đơn rút gọn", text(settings, R.id.tvPrinterTemplateKindInvoice));
        settings.onBackPressed();
        // Once the copy count of 2 is stored, the chosen template reads as id 12.
        assertEquals(12, config(c -> c.getPrintNumberOfBill() == 2).getDefaultInvoicePrintingTemplate());
        assertEquals("Hóa đơn rút gọn", text(reopen(settings), R.id.tvPrinterTemplateKindInvoice));

        printInvoice("HD000001");
        File[] printed = ReceiptPrinter.printed(app);
        // Two copies give two files, each named after the invoice code and the printer's address;
        // each bill begins with the header line, the invoice title and the code.
        assertEquals(2, printed.length);
        for (File bill : printed) {
            assertTrue(bill.getName(), bill.getName().endsWith("-HD000001@192.168.1.50.txt"));
            assertTrue(Files.readString(bill.toPath()).startsWith("Tạp hóa Minh Anh\n" + app.getString(R.string.bill_title_invoice) + " HD000001\n"));
        }
    }

    @Test
    public void withThePrinterOffNothingIsPrinted() {
        SettingsTabletActivity settings = openSettings();
        addPrinter(settings, "Quầy 1", "192.168.1.50");
        // Back leaves the printer added but not enabled, so the print writes no file and shows the
        // printer-off toast.
        settings.onBackPressed();
        printInvoice("HD000001");
        assertEquals(0, ReceiptPrinter.printed(app).length);
        assertEquals(app.getString(R.string.msg_printer_off), ShadowToast.getTextOfLatestToast());

        // toggle enables the printer and waits until that is stored; with the default of one copy,
        // the next print writes one file.
        toggle(AppConfig::getEnablePrinter, R.id.vEnablePrinter);
        printInvoice("HD000001");
        assertEquals(1, ReceiptPrinter.printed(app).length);
    }

    @Test
    public void seenBeforePrintingTheBillPrintsOnlyFromItsButton() {
        openSettings();
        // With the printer on and the bill set to be seen first, opening the print screen only
        // shows the bill; the file is written only when the print button is tapped.
        toggle(AppConfig::getSeePrintingBefore, R.id.vEnablePrinter, R.id.vSeePrintingBeforePrint);
        PrintBillActivity print = printInvoice("HD000001");
        assertTrue(text(print, R.id.tv_bill_content).contains("HD000001"));
        assertEquals(0, ReceiptPrinter.printed(app).length);
        tap(print.findViewById(R.id.btn_print));
        assertEquals(1, ReceiptPrinter.printed(app).length);
    }

    @Test
    public void eachPrintOpensTheCashDrawerWhenTheSettingsAskForIt() {
        openSettings();
        toggle(AppConfig::getPrinterOpenCashDrawer, R.id.vEnablePrinter, R.id.vPrinterOpenCashDrawer);
        printInvoice("HD000001");
        File bill = ReceiptPrinter.printed(app)[0];
        // Opening the drawer leaves a .drawer file beside the bill, with the bill's name and the
        // extension swapped.
        assertTrue(new File(bill.getParentFile(), bill.getName().replace(".txt", ".drawer")).exists());
    }

    @Test
    public void theCloseIconLeavesWithoutSaving() {
        SettingsTabletActivity settings = openSettings();
        tap(settings.findViewById(R.id.vAddMultipleProduct));
        tap(settings.findViewById(R.id.ivPlusNumberOfBillInvoice));
        Toolbar toolbar = settings.findViewById(R.id.toolbar);
        // The close icon is the toolbar's navigation ImageButton, reached by walking the toolbar's
        // children rather than by id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) tap(toolbar.getChildAt(i));
        }

        assertTrue(settings.isFinishing());
        // Idling lets the finish complete before the screen is reopened.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsTabletActivity again = reopen(settings);
        assertFalse(((CompoundButton) again.findViewById(R.id.scAddMultipleProduct)).isChecked());
        assertEquals("1", text(again, R.id.etNumberOfBillInvoice));
    }

    @Test
    public void theProductSortOrdersTheSaleScreen() {
        Activity login = login("shopdemo", "admin", "123456");
        runStartedSync();
        // The controller is kept so the sale screen's lifecycle can be driven back to it after
        // settings.
        ActivityController<SaleFirstActivity> back = Robolectric.buildActivity(SaleFirstActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        SaleFirstActivity sale = back.get();
        // Checks the first row under the default sort, for comparison with the order after the
        // change.
        assertEquals("Bánh mì sandwich", ((TextView) rows(sale.mRvProducts).get(0).findViewById(R.id.tv_product_name)).getText().toString());
        tap(sale.findViewById(R.id.nav_settings));
        // Pausing and stopping the sale screen, as Android would when settings covers it, lets
        // restart later run the path by which it returns.
        back.pause().stop();
        SettingsTabletActivity settings = Robolectric.buildActivity(SettingsTabletActivity.class,
                shadowOf(sale).getNextStartedActivity()).setup().get();
        RadioGroup sort = settings.findViewById(R.id.rgSortProduct);
        // The second radio button sets the sort to 1, and config waits until that value is stored.
        tap(sort.getChildAt(1));
        settings.onBackPressed();
        config(c -> c.getSortProductBy() == 1);

        // back on the sale screen it came from
        back.restart().start().resume();
        // After restart, the same sale instance shows the new order without being built again.
        List<View> rows = rows(sale.mRvProducts);
        assertEquals("Nước suối 500ml", ((TextView) rows.get(0).findViewById(R.id.tv_product_name)).getText().toString());
        assertEquals("Sữa tươi 1L (thùng)", ((TextView) rows.get(rows.size() - 1).findViewById(R.id.tv_product_name)).getText().toString());
    }

    @Test
    public void syncProductsRunsTheBranchSync() {
        SettingsTabletActivity settings = openSettings();
        try (Realm realm = Realm.getDefaultInstance()) {
            // Products are deleted first, so the 13 found after the sync can only come from the
            // sync.
            realm.executeTransaction(r -> r.delete(Product.class));
        }
        tap(settings.findViewById(R.id.vSyncProduct));
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        ActivityController<SyncProductActivity> sync = Robolectric.buildActivity(SyncProductActivity.class, started.intent).setup();
        // The sync screen starts the branch sync service; once runStartedSync runs it, the screen
        // sets RESULT_OK and finishes.
        runStartedSync();

        assertEquals(Activity.RESULT_OK, shadowOf(sync.get()).getResultCode());
        assertTrue(sync.get().isFinishing());
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(13, realm.where(Product.class).count());
        }
    }

    @Test
    public void theLicencesAreShown() {
        SettingsTabletActivity settings = openSettings();
        tap(settings.findViewById(R.id.vOpenSourceLicence));
        Activity licences = Robolectric.buildActivity(OpenSourceLicencesActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The licence text lists each library's name, with its licence on the next line.
        assertTrue(text(licences, R.id.tv_content).contains("Retrofit\nApache License 2.0"));
    }

    @Test
    public void softPosIsNotActivated() {
        SettingsTabletActivity settings = openSettings();
        assertEquals(settings.getString(R.string.not_activated_soft_post_status), text(settings, R.id.tvSoftPosStatus));
        tap(settings.findViewById(R.id.tvSoftPosStatus));
        Activity softPos = Robolectric.buildActivity(WorkTokenActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) softPos.findViewById(R.id.edt_work_token)).setText("WT-123");
        tap(softPos.findViewById(R.id.btn_activate));
        // The status stays at not activated after a token is entered and the activate button
        // tapped, and it matches the settings screen's text.
        assertEquals(settings.getString(R.string.not_activated_soft_post_status), text(softPos, R.id.tv_status));
    }

    static ViewGroup currencyRows(Activity currencies) {
        ViewGroup rows = currencies.findViewById(R.id.ll_currencies);
        // The rows are filled after the currencies load, so this waits for both rows and fails
        // after 30 seconds.
        waitFor(() -> rows.getChildCount() == 2);
        return rows;
    }

    @Test
    public void exchangeRatesAreUpdated() {
        SettingsTabletActivity settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.vCurrencyConfig).getVisibility());
        tap(settings.findViewById(R.id.vCurrencyConfig));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        Activity currencies = Robolectric.buildActivity(CurrencyConfigActivity.class, intent).setup().get();
        ViewGroup rows = currencyRows(currencies);
        assertEquals("USD", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_currency_code)).getText().toString());
        ((EditText) rows.getChildAt(0).findViewById(R.id.edt_exchange_rate)).setText("26000");
        tap(currencies.findViewById(R.id.btn_save));
        // Saving finishes the screen once the save is done, and waitFor idles until then.
        waitFor(currencies::isFinishing);

        // The settings screen lists the configured currency codes joined by commas.
        assertEquals("USD,EUR", text(reopen(settings), R.id.tvCurrency));
        try (Realm realm = Realm.getDefaultInstance()) {
            // The local currency rows are deleted before reopening, so the 26000 shown must be
            // loaded again from the server, not from the store.
            realm.executeTransaction(r -> r.delete(CurrencyFormatDB.class));
        }
        Activity again = Robolectric.buildActivity(CurrencyConfigActivity.class, intent).setup().get();
        assertEquals("26000", ((EditText) currencyRows(again).getChildAt(0).findViewById(R.id.edt_exchange_rate)).getText().toString());
    }
}
