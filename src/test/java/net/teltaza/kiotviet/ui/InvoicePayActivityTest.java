/*
 * Runs the pay step of a sale end to end. payStep signs in, taps products on SaleFirstActivity,
 * opens the cart InvoiceDetailActivity from the sale screen's started intent, optionally picks a
 * customer, then builds InvoicePayActivity from whatever the chosen cart button starts. Each test
 * enters the customer's payment, taps done and waits for the pay screen to finish. It then checks
 * the local Realm and, through a Retrofit AppApi client, the test server. The offline test walks
 * the same path by hand, setting seller, note, price book and delivery, cuts the network and runs
 * UploadInvoiceService itself to send the waiting invoice.
 */
package net.teltaza.kiotviet.ui;

import static net.teltaza.kiotviet.ui.InvoiceDetailActivityTest.line;
import static net.teltaza.kiotviet.ui.SaleFirstActivityTest.pick;
import static net.teltaza.kiotviet.ui.SaleFirstActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppConfig;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.postouch.ui.setting.view.SettingsTabletActivityTest;
import net.teltaza.kiotviet.service.UploadInvoiceService;
import net.teltaza.kiotviet.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;
import printer.ReceiptPrinter;
import unnamed.ApiClientFactory;
import unnamed.DateUtil;

public class InvoicePayActivityTest extends ShopTestCase {

    /**
     * Kept in a field so a test can resume the sale screen after paying and check that its sale
     * was cleared.
     */
    SaleFirstActivity sale;

    /** Sells the products from the sale screen: the cart opens, and its button (pay or order) opens the pay step. */
    InvoicePayActivity payStep(int button, String customer, String... products) {
        sale = signIn();
        // Each name taps one product row, adding it to the sale in the order given.
        for (String product : products) tapRow(sale.mRvProducts, product);
        shadowOf(sale).clickMenuItem(R.id.action_cart);
        // The cart is built from the intent that the cart menu started on the sale screen.
        InvoiceDetailActivity cart = Robolectric.buildActivity(InvoiceDetailActivity.class,
                shadowOf(sale).getNextStartedActivity()).setup().get();
        if (customer != null) {
            // With a customer, the cart line reached by line(cart, -2) is tapped and the customer
            // is picked by name from what opens.
            tap(line(cart, -2));
            pick(cart, customer);
        }
        tap(cart.findViewById(button));
        // The pay step is built from whatever the chosen button started, so the button decides
        // between invoice and order.
        return Robolectric.buildActivity(InvoicePayActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
    }

    AppApi api() {
        // Client used only to read back from the server what the pay step sent.
        return ApiClientFactory.createRetrofit(app, false).create(AppApi.class);
    }

    @Test
    public void paidInCashTheInvoiceIsOnTheServerWithItsCode() throws Exception {
        InvoicePayActivity pay = payStep(R.id.btn_invoice, null, "Nước suối 500ml", "Bánh mì sandwich");
        // The two products total 20,000, so paying 50,000 shows 50,000 − 20,000 = 30,000 under the
        // change label.
        assertEquals("20,000", pay.mTvNeedPay.getText().toString());
        pay.mEtCustomerPay.setText("50000");
        assertEquals(pay.getString(R.string.label_change), pay.mTvChangeTitle.getText().toString());
        assertEquals("30,000", pay.mTvChange.getText().toString());

        tap(pay.mBtnDone);
        waitFor(pay::isFinishing);
        try (Realm realm = Realm.getDefaultInstance()) {
            InvoiceOnline saved = realm.where(InvoiceOnline.class).findFirst();
            assertTrue(saved.getCode().startsWith("HD"));
            assertEquals(20000, saved.getTotal(), 0);
            // After payment the sale is stored as an InvoiceOnline, and no Invoice row remains.
            assertEquals(0, realm.where(Invoice.class).count());
            InvoiceOnline onServer = api().getInvoiceOnLineDetail(saved.getId()).execute().body();
            assertEquals(saved.getCode(), onServer.getCode());
            assertEquals(2, onServer.getInvoiceDetails().size());
            // The server records one cash payment of the full 20,000, not the 50,000 handed over.
            assertEquals("Cash", onServer.getPayments().get(0).getMethod());
            assertEquals(20000, onServer.getPayments().get(0).getAmount(), 0);
        }
        // back on the sale screen, the next product starts a new sale
        Intent back = shadowOf(pay).getNextStartedActivity();
        assertEquals(SaleFirstActivity.class.getName(), back.getComponent().getClassName());
        // onResume is called by hand because nothing resumes the sale screen in the test. Its
        // invoice is null afterwards, so the next product starts a fresh sale.
        sale.onResume();
        assertNull(sale.invoice);
    }

    @Test
    public void whatACustomerLeavesUnpaidIsAddedToTheirDebt() throws Exception {
        InvoicePayActivity pay = payStep(R.id.btn_invoice, "Trần Thị Bình", "Gạo ST25 túi 5kg");
        pay.mEtCustomerPay.setText("100000");
        // Paying less than the total switches the label from change to debt.
        assertEquals(pay.getString(R.string.label_debt), pay.mTvChangeTitle.getText().toString());
        tap(pay.mBtnDone);
        waitFor(pay::isFinishing);
        // The expected debt is 150,000 + 80,000 = 230,000, where 80,000 is what this sale leaves
        // unpaid after the 100,000 paid.
        assertEquals(150000 + 80000, api().getCustomerDetail(2).execute().body().getDebt(), 0);
    }

    @Test
    public void aTimeSetInTheInvoiceInfoIsTheSaleTime() throws Exception {
        InvoicePayActivity pay = payStep(R.id.btn_invoice, null, "Kẹo bạc hà");
        // 86,400,000 ms is one day, so the sale is dated a day back.
        long time = DateUtil.now() - 86_400_000L;
        // The time is written on the pay screen's invoice inside a transaction on that screen's
        // own Realm.
        pay.realm.executeTransaction(r -> pay.invoice.setPurchasedTime(time));
        pay.mEtCustomerPay.setText("50000");
        tap(pay.mBtnDone);
        waitFor(pay::isFinishing);
        try (Realm realm = Realm.getDefaultInstance()) {
            long id = realm.where(InvoiceOnline.class).findFirst().getId();
            // The server's purchase date must equal the chosen time in server format, not the
            // moment done was tapped.
            assertEquals(DateUtil.formatServerDate(time), api().getInvoiceOnLineDetail(id).execute().body().getPurchaseDate());
        }
    }

    @Test
    public void theOrderButtonSavesAnOrder() throws Exception {
        InvoicePayActivity pay = payStep(R.id.btn_order, "Nguyễn Văn An", "Kẹo bạc hà");
        // Opened from the order button, the done button reads as the order action.
        assertEquals(pay.getString(R.string.action_order), ((TextView) pay.mBtnDone).getText().toString());
        pay.mEtCustomerPay.setText("0");
        tap(pay.mBtnDone);
        waitFor(pay::isFinishing);
        try (Realm realm = Realm.getDefaultInstance()) {
            OrderOnline order = realm.where(OrderOnline.class).findFirst();
            assertTrue(order.getCode().startsWith("DH"));
            // The order keeps customer 1, the one picked, with its single line, and no invoice is
            // created.
            assertEquals(1, order.getCustomerId());
            assertEquals(1, order.getOrderDetails().size());
            assertEquals(0, realm.where(InvoiceOnline.class).count());
        }
        // the customer owes nothing for an order
        assertEquals(0, api().getCustomerDetail(1).execute().body().getDebt(), 0);
    }

    @Test
    public void paidWithoutNetworkTheInvoiceWaitsAndTheUploadSendsIt() throws Exception {
        sale = signIn();
        tapRow(sale.mRvProducts, "Sữa tươi 1L");
        // The price book row opens a picker, and the named book chosen there sets the prices the
        // sale uses.
        tap(sale.findViewById(R.id.l_pricebook));
        pick(sale, "Giá sỉ");
        shadowOf(sale).clickMenuItem(R.id.action_cart);
        InvoiceDetailActivity cart = Robolectric.buildActivity(InvoiceDetailActivity.class,
                shadowOf(sale).getNextStartedActivity()).setup().get();
        // the seller and the note, then the delivery, as the cashier sets them in the cart
        shadowOf(cart).clickMenuItem(R.id.action_info);
        InvoiceInfoActivity info = Robolectric.buildActivity(InvoiceInfoActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        // The second seller in the spinner is picked, and its id is kept for the server check.
        info.mSpSeller.setSelection(1);
        long sellerId = info.users.get(1).getId();
        info.mEtNote.setText("giao buổi chiều");
        tap(info.findViewById(R.id.btn_done));
        tap(line(cart, -2).findViewById(R.id.tv_delivery));
        // runNext runs the block on the delivery screen the tap started, filling receiver, phone
        // and address and confirming.
        InvoiceDetailActivityTest.runNext(cart, delivery -> {
            tap(delivery.findViewById(R.id.cb_delivery));
            ((EditText) delivery.findViewById(R.id.et_receiver)).setText("Chị Hoa");
            ((EditText) delivery.findViewById(R.id.et_contact_number)).setText("0909000111");
            ((EditText) delivery.findViewById(R.id.et_address)).setText("3 Pasteur");
            tap(delivery.findViewById(R.id.btn_done));
        });
        tap(cart.findViewById(R.id.btn_invoice));
        InvoicePayActivity pay = Robolectric.buildActivity(InvoicePayActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the pay step treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(pay.mBtnDone);
        // This is checked at once, without waiting, because nothing goes to the server.
        assertTrue(pay.isFinishing());
        try (Realm realm = Realm.getDefaultInstance()) {
            InvoiceOnline waiting = realm.where(InvoiceOnline.class).findFirst();
            assertTrue(waiting.isOffline());
            assertFalse(waiting.getUploaded());
            // The waiting invoice holds a negative local id rather than one from the server.
            assertTrue(waiting.getId() < 0);
        }

        // The queued start is taken from the app's shadow, and the service is built from it and
        // run through handleIntent directly.
        UploadInvoiceService.enqueueWork(app, new Intent(app, UploadInvoiceService.class));
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(UploadInvoiceService.class, started).create().handleIntent();
        try (Realm realm = Realm.getDefaultInstance()) {
            InvoiceOnline sent = realm.where(InvoiceOnline.class).findFirst();
            assertTrue(sent.getUploaded());
            assertTrue(sent.getCode().startsWith("HD"));
            InvoiceOnline onServer = null;
            // The server's list, up to 100 entries, is searched by code because the local id does
            // not identify the invoice there.
            for (InvoiceOnline listed : api().getInvoiceOnline(null, null, null, 0, 100, true, null, null).execute().body().getData()) {
                if (sent.getCode().equals(listed.getCode())) onServer = listed;
            }
            // 32,000 is the total under the picked price book, id 1, and the seller, note and
            // delivery address must all survive the upload.
            assertEquals(32000, onServer.getTotal(), 0);
            assertEquals(sellerId, onServer.getSoldById());
            assertEquals("giao buổi chiều", onServer.getDescription());
            assertEquals(1, onServer.getPriceBook().getId());
            assertEquals("3 Pasteur", onServer.getDeliveryDetail().getAddress());
        }
    }

    @Test
    public void thePayStepStartsAtTheFullAmountOnlyWhenTheCustomerPaysItAll() {
        InvoicePayActivity pay = payStep(R.id.btn_invoice, null, "Kẹo bạc hà");
        // Without the auto-pay setting, the customer pay field starts at 0.
        assertEquals("0", pay.mEtCustomerPay.getText().toString());
        SettingsTabletActivityTest.toggle(AppConfig::getCustomerAutoPay, R.id.vCustomerAutoPay);
        // The pay step is reopened with the same intent so it reads the changed setting, and it
        // now starts at the full 12,000.
        pay = Robolectric.buildActivity(InvoicePayActivity.class, pay.getIntent()).setup().get();
        assertEquals("12,000", pay.mEtCustomerPay.getText().toString());
    }

    @Test
    public void anInvoicePaidAtTheCounterPrintsAtOnceWhenTheSettingsAskForIt() {
        InvoicePayActivity pay = payStep(R.id.btn_invoice, null, "Kẹo bạc hà");
        // Three switches are toggled, and the predicate holds only when invoice printing and
        // choosing a template before print are both on.
        SettingsTabletActivityTest.toggle(c -> c.getEnablePrintInvoice() && c.getChooseTemplateBeforePrint(),
                R.id.vEnablePrinter, R.id.vPrinterCreateInvoice, R.id.vChoosePrintingTemplateBeforePrint);
        tap(pay.mBtnDone);
        // the template picker first, as the settings ask
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertFalse(pay.isFinishing());
        InvoiceHistoryDetailActivityTest.pickTheShortTemplate();
        waitFor(pay::isFinishing);
        // the print screen, over the sale screen
        Robolectric.buildActivity(PrintBillActivity.class, shadowOf(pay).getNextStartedActivity()).setup();
        try (Realm realm = Realm.getDefaultInstance()) {
            String code = realm.where(InvoiceOnline.class).findFirst().getCode();
            // The printed file's name carries the new invoice's code.
            assertTrue(ReceiptPrinter.printed(app)[0].getName().contains(code));
        }
    }
}
