/*
 * Robolectric tests for the return payment step, run against the test server and Realm. One test
 * follows a counter sale through the return screen to the cash refund. The other tests call
 * payStep, which writes a working Return with local id 1 into Realm and opens the pay screen with
 * the extras the return screen would set. Done either saves a ReturnOnline on the server and
 * deletes the working Return and its details, or leaves them untouched when the server refuses.
 * The tests also check partial and whole returns, printing on save, an exchange invoice saved with
 * the return, and the customer's debt afterwards.
 */
package net.teltaza.kiotviet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static net.teltaza.kiotviet.ui.SaleFirstActivityTest.tapRow;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppConfig;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetailOnline;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.Return;
import net.teltaza.kiotviet.io.model.ReturnDetail;
import net.teltaza.kiotviet.io.model.ReturnOnline;
import net.teltaza.kiotviet.postouch.ui.setting.view.SettingsTabletActivityTest;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.dialog.InvoiceListDialogFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;
import printer.ReceiptPrinter;
import unnamed.ApiClientFactory;

public class ReturnPaymentActivityTest extends ShopTestCase {

    /** The seed's invoice HD000202: six cans at 10,000 sold to Trần Thị Bình (debt 150,000). */
    static final long SOLD_INVOICE = 202;

    /**
     * ApiClientFactory builds the Retrofit client with the app context, so assertions read what
     * the screen's own calls wrote.
     */
    AppApi api() {
        return ApiClientFactory.createRetrofit(app, false).create(AppApi.class);
    }

    /**
     * Signs in, then builds the working return of the sold invoice as CreateReturnActivity does (its lines, the
     * quantities given back) and opens the pay step with the extras the return screen puts.
     */
    ReturnPaymentActivity payStep(double returned) throws Exception {
        signIn();
        InvoiceOnline sold = api().getInvoiceOnLineDetail(SOLD_INVOICE).execute().body();
        try (Realm realm = Realm.getDefaultInstance()) {
            // The Return and its details are written in one transaction, so the pay screen sees
            // the whole working return when it reads local id 1.
            realm.beginTransaction();
            Return ret = realm.createObject(Return.class, 1L);
            ret.setInvoiceId(sold.getId());
            ret.setInvoiceCode(sold.getCode());
            ret.setCustomerId(sold.getCustomerId());
            ret.setCustomerName(sold.getCustomerName());
            ret.setBranchId(1);
            for (InvoiceDetailOnline line : sold.getInvoiceDetails()) {
                // Each sold line becomes a managed ReturnDetail, and every line gets the same
                // returned quantity, so payStep(7) asks for more than the six sold.
                ReturnDetail detail = realm.copyToRealm(new ReturnDetail(realm, line));
                detail.setQuantity(returned);
                ret.getReturnDetails().add(detail);
            }
            realm.commitTransaction();
        }
        // ARG_RETURN must equal the local id written above, and ARG_INVOICE carries the sold
        // invoice as JSON written by ApiClientFactory.MAPPER.
        Intent intent = new Intent(app, ReturnPaymentActivity.class)
                .putExtra("arg_return_quick", false)
                .putExtra("ARG_RETURN", 1L)
                .putExtra("ARG_INVOICE", ApiClientFactory.MAPPER.writeValueAsString(sold));
        return Robolectric.buildActivity(ReturnPaymentActivity.class, intent).setup().get();
    }

    @Test
    public void anInvoiceSoldAtTheCounterIsReturnedInPartAndPaidBackInCash() throws Exception {
        SaleFirstActivity sale = signIn();
        tapRow(sale.mRvProducts, "Nước suối 500ml");
        tapRow(sale.mRvProducts, "Nước suối 500ml");
        // The cart holds two bottles and a sandwich, in that order.
        tapRow(sale.mRvProducts, "Bánh mì sandwich");
        shadowOf(sale).clickMenuItem(R.id.action_cart);
        InvoiceDetailActivity cart = Robolectric.buildActivity(InvoiceDetailActivity.class,
                shadowOf(sale).getNextStartedActivity()).setup().get();
        tap(cart.findViewById(R.id.btn_invoice));
        InvoicePayActivity sold = Robolectric.buildActivity(InvoicePayActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        tap(sold.mBtnDone);
        waitFor(sold::isFinishing);
        InvoiceOnline invoice;
        try (Realm realm = Realm.getDefaultInstance()) {
            // copyFromRealm detaches the invoice so it can be read after the Realm instance
            // closes.
            invoice = realm.copyFromRealm(realm.where(InvoiceOnline.class).findFirst());
        }
        // Discards the activity the sale screen had queued, so the next read returns the return
        // screen's intent.
        shadowOf(sale).getNextStartedActivity();

        // the sale screen's returns action: the invoice, one bottle of its two given back
        InvoiceListDialogFragmentTest.tapRow(CreateReturnActivityTest.openReturns(sale), invoice.getCode());
        CreateReturnActivity screen = CreateReturnActivityTest.open(shadowOf(sale).getNextStartedActivity());
        // One tap on the first line's increase button gives back one bottle of the two.
        CreateReturnActivityTest.tapLine(screen, 0, R.id.btn_increase);
        tap(screen.findViewById(R.id.bt_pay_return));
        ReturnPaymentActivity pay = Robolectric.buildActivity(ReturnPaymentActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(pay.getString(R.string.label_excess_return), pay.mTvNeedPayTitle.getText().toString());
        // The refund is the price of one bottle, 5,000, shown under the excess-return label.
        assertEquals("5,000", pay.mTvNeedPay.getText().toString());

        tap(pay.mBtnDone);
        waitFor(pay::isFinishing);
        try (Realm realm = Realm.getDefaultInstance()) {
            ReturnOnline saved = realm.where(ReturnOnline.class).findFirst();
            assertTrue(saved.getCode().startsWith("TH"));
            // Saving deletes the working Return; the one ReturnDetail left is the saved return's
            // own line.
            assertEquals(0, realm.where(Return.class).count());
            // the working lines are gone; the kept return holds the one line given back
            assertEquals(1, saved.getReturnDetails().size());
            assertEquals(1, realm.where(ReturnDetail.class).count());
            ReturnOnline onServer = api().getReturnDetail(saved.getId()).execute().body();
            assertEquals(5000, onServer.getTotal(), 0);
        }
        InvoiceOnline returned = api().getInvoiceOnLineDetail(invoice.getId()).execute().body();
        // The server records one returned unit on the bottle line and none on the sandwich line.
        assertEquals(1, returned.getInvoiceDetails().get(0).getReturnQuantity(), 0);
        assertEquals(0, returned.getInvoiceDetails().get(1).getReturnQuantity(), 0);
        // After saving, the pay step opens the sale screen.
        assertEquals(SaleFirstActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReturnPaidBackPrintsAtOnceWhenTheSettingsAskForIt() throws Exception {
        ReturnPaymentActivity pay = payStep(1);
        // Both printing and printing on a new return must be on for done to open the print screen.
        SettingsTabletActivityTest.toggle(AppConfig::getEnablePrintReturn, R.id.vEnablePrinter, R.id.vPrinterCreateReturn);
        tap(pay.mBtnDone);
        waitFor(pay::isFinishing);
        // the print screen, over the sale screen
        Robolectric.buildActivity(PrintBillActivity.class, shadowOf(pay).getNextStartedActivity()).setup();
        try (Realm realm = Realm.getDefaultInstance()) {
            String code = realm.where(ReturnOnline.class).findFirst().getCode();
            // The printed bill's file name carries the code of the saved return.
            assertTrue(ReceiptPrinter.printed(app)[0].getName().contains(code));
        }
    }

    @Test
    public void aWhollyReturnedInvoiceIsNoLongerOffered() throws Exception {
        ReturnPaymentActivity pay = payStep(6);
        // Six cans at 10,000 each give back 60,000.
        assertEquals("60,000", pay.mTvNeedPay.getText().toString());
        tap(pay.mBtnDone);
        waitFor(pay::isFinishing);
        assertEquals(6, api().getInvoiceOnLineDetail(SOLD_INVOICE).execute().body().getInvoiceDetails().get(0).getReturnQuantity(), 0);
        // With every unit returned, the invoice no longer appears in the list the server offers
        // for returns.
        for (InvoiceOnline offered : api().getInvoiceOnline(null, null, null, 0, 100, true, null, null).execute().body().getData()) {
            assertFalse("HD000202".equals(offered.getCode()));
        }
        // paid back whole: the customer owes what she owed
        assertEquals(150000, api().getCustomerDetail(2).execute().body().getDebt(), 0);
    }

    @Test
    public void anExchangeInvoiceIsSavedWithTheReturnAndTheCustomerPaysTheDifference() throws Exception {
        // one bottle (5,000) of the invoice given back for a can (10,000) from the return screen
        signIn();
        CreateReturnActivity screen = CreateReturnActivityTest.open(new Intent(app, CreateReturnActivity.class)
                .putExtra("arg_invoice", CreateReturnActivityTest.soldToday(server, "HD100001", false)));
        CreateReturnActivityTest.tapLine(screen, 0, R.id.btn_increase);
        shadowOf(screen).clickMenuItem(R.id.action_add);
        CreateReturnActivityTest.searchAndAdd(screen, "Nước ngọt");
        tap(screen.findViewById(R.id.bt_pay_return));
        ReturnPaymentActivity pay = Robolectric.buildActivity(ReturnPaymentActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // When the exchange costs more than the return, the title switches to the amount to pay:
        // 10,000 - 5,000 = 5,000.
        assertEquals(pay.getString(R.string.label_need_pay), pay.mTvNeedPayTitle.getText().toString());
        assertEquals("5,000", pay.mTvNeedPay.getText().toString());

        tap(pay.mBtnDone);
        waitFor(pay::isFinishing);
        try (Realm realm = Realm.getDefaultInstance()) {
            ReturnOnline saved = realm.where(ReturnOnline.class).findFirst();
            InvoiceOnline exchange = realm.where(InvoiceOnline.class).equalTo("id", saved.getNewInvoiceId()).findFirst();
            assertTrue(exchange.getCode().startsWith("HD"));
            // The exchange invoice is saved as an InvoiceOnline and linked to the return both
            // locally and on the server, and no working Invoice is left.
            assertEquals(0, realm.where(Invoice.class).count());
            assertEquals(saved.getNewInvoiceId(), api().getReturnDetail(saved.getId()).execute().body().getNewInvoiceId());
            InvoiceOnline onServer = api().getInvoiceOnLineDetail(exchange.getId()).execute().body();
            assertEquals(10000, onServer.getTotal(), 0);
            // The exchange invoice totals the can's 10,000, and its first payment is the 5,000 the
            // customer paid on top of the bottle.
            assertEquals(5000, onServer.getPayments().get(0).getAmount(), 0);
        }
        // the bottle given back paid the rest of the can: the debt stands
        assertEquals(150000, api().getCustomerDetail(2).execute().body().getDebt(), 0);
    }

    @Test
    public void theServersRefusalIsShownAndTheWorkingReturnStays() throws Exception {
        // seven cans typed for the six sold
        ReturnPaymentActivity pay = payStep(7);
        tap(pay.mBtnDone);
        // The button is disabled while the request runs, and it comes back on when the server
        // answers.
        assertFalse(pay.mBtnDone.isEnabled());
        waitFor(pay.mBtnDone::isEnabled);
        // The toast shows the server's refusal message as sent.
        assertEquals("Số lượng trả vượt quá số lượng đã mua: Nước ngọt lon 330ml", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        try (Realm realm = Realm.getDefaultInstance()) {
            // The working Return and its one detail, for the sold invoice's single line, stay so
            // the user can correct them, and no ReturnOnline is saved.
            assertNotNull(realm.where(Return.class).equalTo("localId", 1L).findFirst());
            assertEquals(1, realm.where(ReturnDetail.class).count());
            assertEquals(0, realm.where(ReturnOnline.class).count());
        }
    }
}
