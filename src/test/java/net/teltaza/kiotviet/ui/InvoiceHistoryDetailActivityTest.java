/*
 * Drives the invoice history detail screen in Robolectric against the test server. Each test signs
 * in, has HistoryInvoiceActivityTest.document put a document on the server, and opens
 * InvoiceHistoryDetailActivity with the id, type and offline extras the history uses. It then
 * waits until the activity's invoice is loaded. Menu clicks start PrintBillActivity, and the tests
 * read that intent's extras or build the print screen from it to check the printed file or the
 * share chooser. pickTheShortTemplate, printed and findList are static so InvoicePayActivityTest
 * reuses them for its own picker and print checks.
 */
package net.teltaza.kiotviet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.model.AppConfig;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.postouch.ui.setting.view.SettingsTabletActivityTest;
import net.teltaza.kiotviet.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import io.realm.Realm;

import printer.ReceiptPrinter;
import unnamed.DateUtil;

/** A document's detail from the history: its lines, its print and its share. */
public class InvoiceHistoryDetailActivityTest extends ShopTestCase {

    /** Signs in with an invoice sold today on the server and opens its detail as the tablet's history row does. */
    InvoiceHistoryDetailActivity openInvoice() {
        signIn();
        // Passing the current time makes the invoice one sold today, and the returned node carries
        // the server's Id, which is read just below.
        ObjectNode invoice = HistoryInvoiceActivityTest.document(server, "invoices", "HD300001", System.currentTimeMillis(), "Trần Thị Bình");
        // Type 1 goes with invoices here, as 2 goes with orders and 3 with returns further down.
        // The false offline flag makes the screen load the document from the server.
        Intent intent = new Intent(app, InvoiceHistoryDetailActivity.class)
                .putExtra("arg_invoice_id", invoice.path("Id").asLong())
                .putExtra("arg_invoice_type", 1)
                .putExtra("arg_data_offline", false);
        // setup() takes the activity through create, start and resume, but the invoice arrives
        // later, hence the wait on its field.
        InvoiceHistoryDetailActivity activity = Robolectric.buildActivity(InvoiceHistoryDetailActivity.class, intent).setup().get();
        waitFor(() -> activity.invoice != null);
        return activity;
    }

    /** The shop keeps two invoice templates: the short one prints. */
    static void pickTheShortTemplate() {
        // Idling the main looper first lets the picker dialog show before its list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1, the second entry of the first ListView under the dialog's decor view, is
        // clicked.
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
    }

    /** The bill that the print menu hands to the print screen. */
    static Intent printed(InvoiceHistoryDetailActivity activity) {
        // Waiting with peek leaves the intent queued so the next line can take it off, and a
        // second call to printed then sees the following start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null when the tree
     * holds none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void theDetailShowsTheInvoiceWithItsLines() {
        InvoiceHistoryDetailActivity activity = openInvoice();
        // The code view is read only after the wait, so the check runs once the loaded invoice can
        // be shown.
        waitFor(() -> activity.findViewById(R.id.tv_code) != null);
        assertEquals("HD300001", ((TextView) activity.findViewById(R.id.tv_code)).getText().toString());
        LinearLayout lines = activity.findViewById(R.id.l_lines);
        // The document carries a single line, so one child is expected, holding the product named
        // below.
        assertEquals(1, lines.getChildCount());
        assertEquals("Nước suối 500ml", ((TextView) lines.getChildAt(0).findViewById(R.id.tv_label)).getText().toString());
    }

    @Test
    public void printSendsTheBillToThePrinter() throws Exception {
        InvoiceHistoryDetailActivity activity = openInvoice();
        // The printer switch is set through the settings screen before the print menu is used.
        SettingsTabletActivityTest.toggle(AppConfig::getEnablePrinter, R.id.vEnablePrinter);
        shadowOf(activity).clickMenuItem(R.id.action_print);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrintBillActivity.class.getName(), intent.getComponent().getClassName());

        // Building the print screen from the captured intent and tapping its button produces the
        // file that ReceiptPrinter.printed lists for the app.
        PrintBillActivity print = Robolectric.buildActivity(PrintBillActivity.class, intent).setup().get();
        tap(print.findViewById(R.id.btn_print));
        File[] bills = ReceiptPrinter.printed(app);
        assertEquals(1, bills.length);
        // The file is read as UTF-8 text and must contain the invoice code.
        assertTrue(new String(Files.readAllBytes(bills[0].toPath()), "UTF-8").contains("HD300001"));
    }

    @Test
    public void theTemplateIsPickedBeforeAPrintOnlyWhenTheSettingsAskAndOnlyForThatPrint() {
        InvoiceHistoryDetailActivity activity = openInvoice();
        SettingsTabletActivityTest.toggle(AppConfig::getChooseTemplateBeforePrint, R.id.vChoosePrintingTemplateBeforePrint);
        shadowOf(activity).clickMenuItem(R.id.action_print);
        pickTheShortTemplate();
        Intent intent = printed(activity);
        // The short template's bill lacks the closing phrase that the first template prints, which
        // is how the two templates are told apart.
        assertFalse(intent.getStringExtra("arg_bill_content").contains("Cảm ơn quý khách!"));
        // The first print screen is run so that print completes before the setting is switched
        // back.
        Robolectric.buildActivity(PrintBillActivity.class, intent).setup();

        // off: no picker, and the settings' template (the first one) prints, not the one picked before
        SettingsTabletActivityTest.toggle(c -> !c.getChooseTemplateBeforePrint(), R.id.vChoosePrintingTemplateBeforePrint);
        // The latest dialog is kept before the second print, so the assertSame below shows that no
        // new picker opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        shadowOf(activity).clickMenuItem(R.id.action_print);
        assertTrue(printed(activity).getStringExtra("arg_bill_content").contains("Cảm ơn quý khách!"));
        assertSame(picker, ShadowDialog.getLatestDialog());
    }

    /** The intent with which the history opens a document kept on the server, online. */
    Intent detail(ObjectNode document, int type) {
        return new Intent(app, InvoiceHistoryDetailActivity.class)
                .putExtra("arg_invoice_id", document.path("Id").asLong())
                .putExtra("arg_invoice_type", type)
                .putExtra("arg_data_offline", false);
    }

    /** Opens the detail of a document kept on the server, as the history opens it online. */
    InvoiceHistoryDetailActivity open(ObjectNode document, int type) {
        InvoiceHistoryDetailActivity activity = Robolectric.buildActivity(InvoiceHistoryDetailActivity.class, detail(document, type)).setup().get();
        waitFor(() -> activity.invoice != null);
        return activity;
    }

    @Test
    public void aDeliveryPrintOfAnOrderWithACustomerAsksForTheDeliveryLayout() {
        signIn();
        // A customer id and a delivery detail with a receiver make this the kind of order that the
        // delivery print covers.
        ObjectNode order = HistoryInvoiceActivityTest.document(server, "orders", "DH300002", System.currentTimeMillis(), "Trần Thị Bình")
                .put("CustomerId", 2);
        order.putObject("DeliveryDetail").put("Receiver", "Trần Thị Bình");
        InvoiceHistoryDetailActivity activity = open(order, 2);
        shadowOf(activity).clickMenuItem(R.id.action_print_delivery);
        // This flag on the print intent is what asks PrintBillActivity for the delivery layout.
        assertTrue(printed(activity).getBooleanExtra("arg_print_delivery", false));
    }

    @Test
    public void aReturnWithAnExchangeInvoicePrintsBothForACustomer() {
        signIn();
        // The exchange invoice is written to the local Realm, not the server, under id 300004, the
        // same id the return names as NewInvoiceId.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                InvoiceOnline exchange = new InvoiceOnline();
                exchange.setId(300004);
                exchange.setCode("HD300004");
                exchange.setPurchaseDate(DateUtil.formatServerDate(System.currentTimeMillis()));
                r.copyToRealm(exchange);
            });
        }
        ObjectNode returned = HistoryInvoiceActivityTest.document(server, "returns", "TH300003", System.currentTimeMillis(), "Trần Thị Bình")
                .put("CustomerId", 2).put("NewInvoiceId", 300004);
        InvoiceHistoryDetailActivity activity = open(returned, 3);
        shadowOf(activity).clickMenuItem(R.id.action_print);
        String bill = printed(activity).getStringExtra("arg_bill_content");
        // Both the return's code and its exchange invoice's code must be in one bill, and the bill
        // is passed as the failure message so a mismatch shows its whole text.
        assertTrue(bill, bill.contains("TH300003") && bill.contains("HD300004"));
    }

    /** The detail opened from a screen that holds no store and closed before the server replies: the cancelled reply is dropped. */
    @Test
    public void closingTheDetailBeforeTheServerRepliesLeavesItClosed() {
        // login and runStartedSync replace signIn here, so no sale screen is opened before the
        // detail.
        login("shopdemo", "admin", "123456");
        runStartedSync();
        ObjectNode invoice = HistoryInvoiceActivityTest.document(server, "invoices", "HD300005", System.currentTimeMillis(), "Trần Thị Bình");
        // create() starts the load and destroy() follows at once, before the server can reply, so
        // resume is never reached.
        Robolectric.buildActivity(InvoiceHistoryDetailActivity.class, detail(invoice, 1)).create().destroy();
        // A full second passes on the wall clock so a late reply can arrive after destroy. The
        // test has no assertion and only checks that nothing fails meanwhile.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void shareHandsTheBillToTheShareSheet() {
        InvoiceHistoryDetailActivity activity = openInvoice();
        shadowOf(activity).clickMenuItem(R.id.share_invoice_image);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The share menu reuses the print screen, which tells the two apart by this extra.
        assertTrue(intent.getBooleanExtra("arg_share_invoice_image", false));

        PrintBillActivity print = Robolectric.buildActivity(PrintBillActivity.class, intent).setup().get();
        // Setting up the print screen with the share flag starts a chooser at once, with no tap on
        // its print button.
        Intent chooser = shadowOf(print).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a SEND intent carried in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
