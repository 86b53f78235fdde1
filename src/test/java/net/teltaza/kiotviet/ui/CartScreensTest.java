/*
 * Exercises each screen the cart opens by starting it directly with the intent extras the cart
 * would put, and then checks the invoice in Realm, the result intent or the printed bill. Most
 * tests start from `sellTwo`, which leaves one invoice with an SP000005 line at 4500 and an
 * SP000003 line at 15000. The `lineIntent` helper then points a screen at one line of that
 * invoice. Settings are switched through the settings screen's `toggle` before a screen is
 * rebuilt, so a setting takes effect on the next build. One test sets a static template choice,
 * which it resets afterwards so later tests start from no pick.
 */
package net.teltaza.kiotviet.ui;

import static net.teltaza.kiotviet.ui.SaleFirstActivityTest.invoice;
import static net.teltaza.kiotviet.ui.SaleFirstActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.postouch.ui.setting.view.SettingsTabletActivityTest;
import net.teltaza.kiotviet.io.model.AppConfig;
import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.DeliveryDetail;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.io.model.PaymentReceiptOnline;
import net.teltaza.kiotviet.io.model.PrintingTemplate;
import net.teltaza.kiotviet.io.model.ProductSerial;
import net.teltaza.kiotviet.io.model.ProductBatchExpire;
import net.teltaza.kiotviet.touch.R;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;
import printer.ReceiptPrinter;
import unnamed.ApiClientFactory;
import unnamed.BillContentFormatter;

/**
 * The screens the cart opens, started with the extras the cart puts.
 */
public class CartScreensTest extends ShopTestCase {

    /** Signs in and sells two products; returns the sale invoice's local id. */
    long sellTwo() {
        // Tapping two rows adds one unit of each product to the current invoice; the local id is
        // read inside a Realm that is closed again before returning.
        SaleFirstActivity sale = signIn();
        tapRow(sale.mRvProducts, "Mì tôm chua cay");
        tapRow(sale.mRvProducts, "Bánh mì sandwich");
        try (Realm realm = Realm.getDefaultInstance()) {
            return invoice(realm).getLocalId();
        }
    }

    static Intent lineIntent(long invoiceId, String productCode) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Looks up the invoice by local id and the line by product code; a code missing from
            // the invoice makes `line` null and the call fails.
            InvoiceDetail line = realm.where(Invoice.class).equalTo("localId", invoiceId).findFirst()
                    .getInvoiceDetails().where().equalTo("productCode", productCode).findFirst();
            // These are the extras the item screens read to find their line; `arg_type` is passed
            // as 0 in every test here.
            return new Intent().putExtra("arg_invoice", invoiceId).putExtra("arg_invoice_detail_id", line.getId())
                    .putExtra("arg_type", 0);
        }
    }

    @Test
    public void aLineIsEditedWithAPercentDiscount() {
        long invoiceId = sellTwo();
        Intent intent = lineIntent(invoiceId, "SP000005").setClass(app, InvoiceItemActivity.class);
        InvoiceItemActivity item = Robolectric.buildActivity(InvoiceItemActivity.class, intent).setup().get();
        assertEquals("1", item.mEtQuantity.getText().toString());
        tap(item.findViewById(R.id.btn_increase));
        tap(item.findViewById(R.id.btn_increase));
        // With the ratio box checked, 10 is read as a percent: 10% of 4500 gives a discount of
        // 450, and the sell price is 4500 − 450 = 4050.
        item.mEtDiscount.setText("10");
        item.mCbDiscountRatio.setChecked(true);
        item.mEtNote.setText("ít cay");
        // Two taps on increase raise the quantity from 1 to 3, so the invoice quantity becomes 3 +
        // 1 = 4.
        tap(item.findViewById(R.id.btn_done));

        assertEquals(Activity.RESULT_OK, shadowOf(item).getResultCode());
        try (Realm realm = Realm.getDefaultInstance()) {
            Invoice invoice = invoice(realm);
            InvoiceDetail line = invoice.getInvoiceDetails().where().equalTo("productCode", "SP000005").findFirst();
            assertEquals(3, line.getQuantity(), 0);
            assertEquals(450, line.getDiscount(), 0);
            assertEquals(4050, line.getSellPrice(), 0);
            assertEquals("ít cay", line.getNote());
            assertEquals(4, invoice.getQuantity(), 0);
        }
    }

    @Test
    public void aLineIsRemoved() {
        long invoiceId = sellTwo();
        Intent intent = lineIntent(invoiceId, "SP000003").setClass(app, InvoiceItemActivity.class);
        // Removing the SP000003 line leaves only SP000005, so the subtotal drops from 19500 to
        // 4500.
        tap(Robolectric.buildActivity(InvoiceItemActivity.class, intent).setup().get().findViewById(R.id.btn_remove));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(1, invoice(realm).getInvoiceDetails().size());
            assertEquals(4500, invoice(realm).getSubTotal(), 0);
        }
    }

    @Test
    public void aBankAccountIsPicked() {
        signIn();
        BankAccountsActivity accounts = Robolectric.buildActivity(BankAccountsActivity.class).setup().get();
        ListView list = accounts.findViewById(R.id.lv_items);
        // Item 1 of the account list is returned as account id 2 when picked.
        assertEquals("Techcombank · 19034567890123", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        assertEquals(2L, shadowOf(accounts).getResultIntent().getLongExtra("arg_account_id", -1));
    }

    @Test
    public void theSaleChannelShowsTheCurrentOneAndReturnsThePick() {
        signIn();
        Intent intent = new Intent(app, SaleChannelActivity.class).putExtra("arg_sale_channel_id", 2L);
        SaleChannelActivity channels = Robolectric.buildActivity(SaleChannelActivity.class, intent).setup().get();
        ListView list = channels.findViewById(R.id.lv_items);
        // The screen checks the channel passed in, id 2, before any tap is made.
        assertEquals("Facebook", list.getAdapter().getItem(list.getCheckedItemPosition()));
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(channels).getResultCode());
        // Picking position 0 returns channel id 0.
        assertEquals(0L, shadowOf(channels).getResultIntent().getLongExtra("arg_sale_channel_id", -1));
    }

    @Test
    public void theDeliveryGoesToTheInvoicesCustomer() {
        long invoiceId = sellTwo();
        try (Realm realm = Realm.getDefaultInstance()) {
            // Customer 1 is set on the invoice first, so the delivery screen fills the receiver
            // and address from that customer.
            realm.executeTransaction(r -> invoice(r).setCustomerId(1));
        }
        Intent intent = new Intent(app, DeliveryActivity.class).putExtra("arg_invoice_id", invoiceId);
        DeliveryActivity delivery = Robolectric.buildActivity(DeliveryActivity.class, intent).setup().get();
        assertEquals("Nguyễn Văn An", delivery.mEtReceiver.getText().toString());
        delivery.mCbDelivery.setChecked(true);
        delivery.mEtFee.setText("20000");
        delivery.mCbCod.setChecked(true);
        tap(delivery.findViewById(R.id.btn_done));

        try (Realm realm = Realm.getDefaultInstance()) {
            Invoice invoice = invoice(realm);
            assertTrue(invoice.isUsingCod());
            DeliveryDetail detail = invoice.getDeliveryDetail();
            assertEquals("25 Hai Bà Trưng", detail.getAddress());
            assertEquals(20000, detail.getPrice(), 0);
            // With COD checked the invoice uses COD, and the delivery stores `usingPriceCod` as 1.
            assertEquals(1, detail.getUsingPriceCod());
        }
    }

    @Test
    public void theCustomersDebtComesFromTheServer() {
        signIn();
        try (Realm realm = Realm.getDefaultInstance()) {
            // The local debt is set to 0 so that the expected 150,000 can only have come from the
            // server.
            realm.executeTransaction(r -> r.where(Customer.class).equalTo("id", 2L).findFirst().setDebt(0));
        }
        Intent intent = new Intent(app, CustomerDetailActivity.class).putExtra("agr_customer_id", 2L)
                .putExtra("arg_tab_index", 1);
        CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
        String debt = detail.getString(R.string.label_customer_debt, "150,000");
        // The debt arrives asynchronously; the test waits for the formatted label rather than
        // reading it at once.
        waitFor(() -> detail.mTvDebt.getText().toString().equals(debt));
        assertEquals(1, detail.mTabLayout.getSelectedTabPosition());
        detail.finish();
        // Finishing the screen leaves the customer id in its result.
        assertEquals(2L, shadowOf(detail).getResultIntent().getLongExtra("arg_customer_id", 0));
    }

    @Test
    public void theUnitPriceIsEditableOnlyWhenTheSettingsAllowIt() {
        Intent intent = lineIntent(sellTwo(), "SP000005").setClass(app, InvoiceItemActivity.class);
        // With default settings the price field is disabled; the same intent is reused after the
        // toggle, so only the setting differs.
        assertFalse(Robolectric.buildActivity(InvoiceItemActivity.class, intent).setup().get().mEtPrice.isEnabled());
        SettingsTabletActivityTest.toggle(AppConfig::getChangeUnitPrice, R.id.vChangeUnitPrice);
        assertTrue(Robolectric.buildActivity(InvoiceItemActivity.class, intent).setup().get().mEtPrice.isEnabled());
    }

    @Test
    public void aPaymentReceiptPrintsWithTheBranchsTemplate() throws Exception {
        signIn();
        SettingsTabletActivityTest.toggle(AppConfig::getEnablePrinter, R.id.vEnablePrinter);
        try (Realm realm = Realm.getDefaultInstance()) {
            // as the payment screen does before printing
            AppApi api = ApiClientFactory.createRetrofit(app, false).create(AppApi.class);
            // Templates are fetched from the test server and stored locally, because the formatter
            // reads them from Realm.
            AppResponse<PrintingTemplate> templates = api.getPrintingTemplate(1, "4").execute().body();
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(templates.getData()));
            PaymentReceiptOnline receipt = new PaymentReceiptOnline();
            receipt.setCode("TT000042");
            receipt.setCustomerId(2);
            receipt.setAmount(50000);
            Intent intent = new Intent(app, PrintBillActivity.class)
                    .putExtra("arg_bill_content", BillContentFormatter.formatPaymentReceipt(app, realm, receipt))
                    .putExtra("arg_print_invoice_code", "TT000042");
            // Building the print screen is enough to print; `ReceiptPrinter.printed` then lists
            // the files written.
            Robolectric.buildActivity(PrintBillActivity.class, intent).setup();
        }
        File[] printed = ReceiptPrinter.printed(app);
        assertEquals(1, printed.length);
        String bill = Files.readString(printed[0].toPath());
        assertTrue(bill, bill.contains("PHIẾU THU TT000042"));
        assertTrue(bill, bill.contains("Khách hàng: Trần Thị Bình"));
        // `(?s)` lets `.` cross line breaks, and ` +` allows any padding between the label and the
        // amount.
        assertTrue(bill, bill.matches("(?s).*Đã thu +50,000.*Cảm ơn quý khách!.*"));
    }

    @Test
    public void theSellerAndNoteAreSetInTheInvoiceInfo() {
        long invoiceId = sellTwo();
        Intent intent = new Intent(app, InvoiceInfoActivity.class).putExtra("arg_invoice_id", invoiceId)
                .putExtra("arg_from_order", false);
        InvoiceInfoActivity info = Robolectric.buildActivity(InvoiceInfoActivity.class, intent).setup().get();
        // Spinner position 1 is compared against the screen's own user list, so the check does not
        // depend on which user that is.
        info.mSpSeller.setSelection(1);
        info.mEtPurchaseTime.setText("15/12/2026 08:30");
        info.mEtNote.setText("giao buổi chiều");
        tap(info.findViewById(R.id.btn_done));
        try (Realm realm = Realm.getDefaultInstance()) {
            Invoice invoice = invoice(realm);
            assertEquals(info.users.get(1).getId(), invoice.getSoldById());
            assertEquals("giao buổi chiều", invoice.getDescription());
            // The purchase time round-trips through `TIME_FORMAT` in the US locale, so the stored
            // milliseconds must format back to the exact text typed.
            assertEquals("15/12/2026 08:30", new SimpleDateFormat(InvoiceInfoActivity.TIME_FORMAT, Locale.US)
                    .format(new Date(invoice.getPurchasedTime())));
        }
    }

    @Test
    public void serialNumbersAreChosenForASerialLine() {
        long invoiceId = sellTwo();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                for (String number : new String[]{"IMEI-1", "IMEI-2", "IMEI-3"}) {
                    ProductSerial serial = r.createObject(ProductSerial.class);
                    serial.setProductId(5);
                    serial.setSerialNumber(number);
                    // IMEI-3 gets status 0 and the others 1; the list below is expected to leave
                    // status 0 out.
                    serial.setStatus(number.equals("IMEI-3") ? 0 : 1);
                }
            });
        }
        Intent intent = lineIntent(invoiceId, "SP000005").setClass(app, InvoiceItemImeiActivity.class)
                .putExtra("arg_product_id", 5L).putExtra("arg_create_invoice_from_order", false);
        InvoiceItemImeiActivity imei = Robolectric.buildActivity(InvoiceItemImeiActivity.class, intent).setup().get();
        // the sold one is not offered
        assertEquals(List.of("IMEI-1", "IMEI-2"), imei.serials);
        imei.mLvItems.setItemChecked(0, true);
        imei.mLvItems.setItemChecked(1, true);
        tap(imei.findViewById(R.id.btn_done));
        try (Realm realm = Realm.getDefaultInstance()) {
            InvoiceDetail line = invoice(realm).getInvoiceDetails().where().equalTo("productCode", "SP000005").findFirst();
            assertEquals("IMEI-1,IMEI-2", line.getSerialNumbers());
            // Checking two serials sets the line quantity to 2 and joins the numbers with a comma.
            assertEquals(2, line.getQuantity(), 0);
        }
    }

    @Test
    public void aBatchIsChosenForABatchLine() {
        long invoiceId = sellTwo();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                // The batch's key is built from 7, 3 and null; 7 reappears as the line's batch id,
                // and on-hand is 4.
                ProductBatchExpire batch = r.createObject(ProductBatchExpire.class, ProductBatchExpire.getPrimary(7, 3, null));
                batch.setBatchName("L07");
                batch.setExpireDate("2027-01-31");
                batch.setOnHand(4);
            });
        }
        Intent intent = lineIntent(invoiceId, "SP000003").setClass(app, InvoiceItemDetailBatchExpireActivity.class)
                .putExtra("arg_pricebook_id", 0L).putExtra("arg_create_invoice_from_order", false);
        InvoiceItemDetailBatchExpireActivity batches = Robolectric.buildActivity(
                InvoiceItemDetailBatchExpireActivity.class, intent).setup().get();
        batches.mLvItems.setItemChecked(0, true);
        // Five is more than the four on hand.
        batches.mEtQuantity.setText("5");
        tap(batches.findViewById(R.id.btn_done));
        // more than the batch holds
        assertEquals(batches.getString(R.string.err_msg_quantity_max, "4"), batches.mEtQuantity.getError().toString());
        batches.mEtQuantity.setText("2");
        tap(batches.findViewById(R.id.btn_done));
        try (Realm realm = Realm.getDefaultInstance()) {
            InvoiceDetail line = invoice(realm).getInvoiceDetails().where().equalTo("productCode", "SP000003").findFirst();
            assertEquals(7, line.getProductBatchExpireId());
            assertEquals(2, line.getQuantity(), 0);
        }
    }

    /**
     * There are two groups: the first takes a fixed 500 off product 5, and the second takes 10%
     * with no product.
     */
    static final String PROMOTIONS = "[{\"SalePromotions\": [{\"Id\": 1, \"Name\": \"Mì giảm 500đ\", \"ProductId\": 5,"
            + " \"Discount\": 500, \"DiscountRatio\": 0}]}, {\"SalePromotions\": [{\"Id\": 2, \"Name\": \"Giảm 10%\","
            + " \"Discount\": 0, \"DiscountRatio\": 10}]}]";

    @Test
    public void aProductPromotionIsAppliedOrSkipped() {
        long invoiceId = sellTwo();
        Intent intent = new Intent(app, ProductPromotionActivity.class).putExtra("arg_list_salepromotion", PROMOTIONS)
                .putExtra("arg_invoice", invoiceId);
        ProductPromotionActivity skipped = Robolectric.buildActivity(ProductPromotionActivity.class, intent).setup().get();
        tap(skipped.findViewById(R.id.btn_skip));
        // Skipping returns a result that only flags the promotion as ignored.
        assertTrue(shadowOf(skipped).getResultIntent().hasExtra("EXTRA_IGNORE_PROMOTION"));

        ProductPromotionActivity promotions = Robolectric.buildActivity(ProductPromotionActivity.class, intent).setup().get();
        // A fresh screen is built from the same intent; with item 1 unchecked only promotion 1 is
        // applied, so SP000005 sells at 4500 − 500 = 4000.
        promotions.mLvItems.setItemChecked(1, false);
        tap(promotions.findViewById(R.id.btn_done));
        assertEquals(Activity.RESULT_OK, shadowOf(promotions).getResultCode());
        try (Realm realm = Realm.getDefaultInstance()) {
            Invoice invoice = invoice(realm);
            assertEquals(4000, invoice.getInvoiceDetails().where().equalTo("productCode", "SP000005").findFirst()
                    .getSellPrice(), 0);
            assertEquals(1, invoice.getInvoicePromotions().size());
            assertEquals(1, invoice.getInvoicePromotions().get(0).getSalePromotionId());
        }
    }

    @Test
    public void anInvoicePromotionDiscountsTheInvoice() {
        long invoiceId = sellTwo();
        Intent intent = new Intent(app, InvoicePromotionActivity.class).putExtra("arg_list_salepromotion", PROMOTIONS)
                .putExtra("arg_invoice", invoiceId);
        InvoicePromotionActivity promotions = Robolectric.buildActivity(InvoicePromotionActivity.class, intent).setup().get();
        // Unchecking item 0 leaves the 10% promotion, which is stored on the invoice as both the
        // ratio and the computed discount.
        promotions.mLvItems.setItemChecked(0, false);
        tap(promotions.findViewById(R.id.btn_done));
        try (Realm realm = Realm.getDefaultInstance()) {
            // 10% of 4,500 + 15,000
            assertEquals(1950, invoice(realm).getDiscount(), 0);
            assertEquals(10, invoice(realm).getDiscountRatio(), 0);
        }
    }

    @Test
    public void aPickedTemplatePrintsTheReceipt() throws Exception {
        SaleFirstActivity sale = signIn();
        SettingsTabletActivityTest.toggle(AppConfig::getChooseTemplateBeforePrint, R.id.vChoosePrintingTemplateBeforePrint);
        try (Realm realm = Realm.getDefaultInstance()) {
            AppApi api = ApiClientFactory.createRetrofit(app, false).create(AppApi.class);
            AppResponse<PrintingTemplate> templates = api.getPrintingTemplate(1, "4").execute().body();
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(templates.getData()));
            // The formatter offers a choice only when more than one template of type 4 is stored.
            assertTrue(BillContentFormatter.hasMultipleTemplatesForType(realm, 4));
            PrintingTemplate[] picked = new PrintingTemplate[1];
            MaterialDialog dialog = BillContentFormatter.showTemplateDialog(sale, realm, 4, "In", t -> picked[0] = t, null);
            ((ListView) dialog.getCustomView()).performItemClick(null, 1, 1);
            assertEquals("Phiếu thu rút gọn", picked[0].getName());
            PaymentReceiptOnline receipt = new PaymentReceiptOnline();
            receipt.setCode("TT000043");
            receipt.setAmount(20000);
            assertTrue(BillContentFormatter.formatPaymentReceipt(app, realm, receipt).startsWith("PHIẾU THU TT000043\n"));
        } finally {
            // The pick is held in a static field of `BillContentFormatter`, so it is reset even
            // when an assertion fails, or later tests would inherit this template.
            BillContentFormatter.pickedTemplateId = 0;
        }
    }
}
