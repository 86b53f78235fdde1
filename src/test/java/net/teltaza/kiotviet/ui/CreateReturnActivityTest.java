/*
 * Robolectric tests of the return screen, run against a test shop server and a local Realm. The
 * public static helpers store a sold invoice on the server, open the sale screen's returns dialog,
 * and start CreateReturnActivity from an Intent, waiting for its isReturnLoaded flag. The other
 * helpers tap line buttons, drive the product search or edit the return-limit settings. An invoice
 * stored before signIn or before the dialog opens shows up when the dialog loads its first page;
 * one stored later shows up only after a search reloads the list. The tests cover picking an
 * invoice, quantity bounds, refusal and warning rules, the quick-return sync popup, the info
 * screen and cancelling.
 */
package net.teltaza.kiotviet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.model.RetailerSettings;
import net.teltaza.kiotviet.io.model.Return;
import net.teltaza.kiotviet.io.model.ReturnDetail;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.dialog.InvoiceListDialogFragment;
import net.teltaza.kiotviet.ui.dialog.InvoiceListDialogFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import server.ShopServer;
import unnamed.DateUtil;

/** The return screen: an invoice picked in the sale screen's returns list, or a quick return. */
public class CreateReturnActivityTest extends ShopTestCase {

    /** An invoice sold today at the branch: 4 bottles of water and 2 cans, with a promotion if asked. */
    public static long soldToday(ShopServer server, String code, boolean promotion) {
        // Total 40000 is the sum of both lines: 4 × 5,000 + 2 × 10,000. PurchaseDate is now, so
        // the invoice falls inside the 7-day limit that setReturnLimit sets.
        ObjectNode invoice = JsonNodeFactory.instance.objectNode().put("Code", code).put("BranchId", 1)
                .put("CustomerId", 2).put("CustomerName", "Trần Thị Bình").put("Status", 1).put("Total", 40000)
                .put("PurchaseDate", DateUtil.formatServerDate(System.currentTimeMillis()));
        ArrayNode lines = invoice.putArray("InvoiceDetails");
        lines.addObject().put("Id", 11).put("ProductId", 1).put("ProductName", "Nước suối 500ml").put("Quantity", 4)
                .put("Price", 5000).put("SubTotal", 20000);
        lines.addObject().put("Id", 12).put("ProductId", 2).put("ProductName", "Nước ngọt lon 330ml").put("Quantity", 2)
                .put("Price", 10000).put("SubTotal", 20000);
        // The promotion entry is added only on request; anInvoiceWithPromotionsIsRefused relies on
        // it to get a refusal.
        if (promotion) invoice.putArray("InvoicePromotions").addObject().put("Id", 1).put("ProductId", 4);
        // Returns the Id the server gave the stored invoice. Jackson's path gives a missing node
        // when there is no Id, and asLong then yields 0.
        return server.store("invoices", invoice).path("Id").asLong();
    }

    /** The sale screen's returns action: the dialog of the branch's invoices, once its first page is in. */
    public static InvoiceListDialogFragment openReturns(SaleFirstActivity sale) {
        // The menu click commits the dialog fragment, and idling the main looper lets that happen
        // before the lookup by tag. Waiting for loadSucceeded makes sure the adapter holds rows
        // before a test reads or taps them.
        shadowOf(sale).clickMenuItem(R.id.action_returns);
        shadowOf(Looper.getMainLooper()).idle();
        InvoiceListDialogFragment dialog = (InvoiceListDialogFragment) sale.getSupportFragmentManager()
                .findFragmentByTag("InvoiceListDialogFragment");
        waitFor(() -> dialog.loadSucceeded);
        return dialog;
    }

    /** The return screen as the sale screen starts it, once it has built the return. */
    public static CreateReturnActivity open(Intent started) {
        // A screen other than the return screen fails here with a clear mismatch, before any
        // attempt to build it.
        assertEquals(CreateReturnActivity.class.getName(), started.getComponent().getClassName());
        CreateReturnActivity activity = Robolectric.buildActivity(CreateReturnActivity.class, started).setup().get();
        // setup() runs create, start and resume, but the return is built in the background, so
        // callers get the activity only once isReturnLoaded is set.
        waitFor(() -> activity.isReturnLoaded);
        return activity;
    }

    /**
     * Starts the screen with the same arg_invoice extra, holding the server Id, that the sale
     * screen puts when an invoice is tapped. signIn must already have run.
     */
    CreateReturnActivity openInvoice() {
        long invoiceId = soldToday(server, "HD100001", false);
        return open(new Intent(RuntimeEnvironment.getApplication(), CreateReturnActivity.class)
                .putExtra("arg_invoice", invoiceId));
    }

    /**
     * Formats each line as "name quantity/quantityTemp". An invoice line opens as 0.0/4.0, meaning
     * nothing returned yet out of 4 sold, while a quick return line reads 1.0/0.0.
     */
    static List<String> lines(CreateReturnActivity activity) {
        List<String> lines = new ArrayList<>();
        for (ReturnDetail detail : activity.returnAdapter.items) {
            lines.add(detail.getProductName() + " " + detail.getQuantity() + "/" + detail.getQuantityTemp());
        }
        return lines;
    }

    /** Taps a button of the n-th return line. */
    static void tapLine(CreateReturnActivity activity, int line, int button) {
        RecyclerView list = activity.mRvInvoiceDetail;
        // Under Robolectric the list has no size and binds no rows until it is measured and laid
        // out. A 5000-pixel height lets every row bind, so getChildAt(line) matches the adapter
        // position.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        tap(list.getChildAt(line).findViewById(button));
    }

    /** The product search the return screen opened: the first product found for the text is added, then back. */
    static Intent searchAndAdd(CreateReturnActivity activity, String text) {
        // Takes the intent the return screen started for a result, so that screen must already
        // have opened the search. The quick return opens it by itself, while an invoice return
        // needs the add-product tap first.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        SearchProductActivity searchActivity = Robolectric.buildActivity(SearchProductActivity.class, search).setup().get();
        searchActivity.mEtToolSearch.setText(text);
        RecyclerView products = searchActivity.mRvProducts;
        products.measure(0, 0);
        products.layout(0, 0, 1000, 5000);
        // Taps the first row the search text produced, then backs out so the search finishes with
        // its result. receiveResult hands that result to the return screen under the same intent.
        tap(products.getChildAt(0));
        searchActivity.onBackPressed();
        shadowOf(activity).receiveResult(search, shadowOf(searchActivity).getResultCode(), shadowOf(searchActivity).getResultIntent());
        // The search intent is returned so callers can check its extras, such as
        // arg_request_search_type.
        return search;
    }

    /**
     * Turns on the return time limit at 7 days, with warn choosing between a warning dialog (true)
     * and a toast refusal (false). It edits the first RetailerSettings row in one transaction, and
     * try-with-resources closes the Realm instance afterwards.
     */
    static void setReturnLimit(boolean warn) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                RetailerSettings settings = r.where(RetailerSettings.class).findFirst();
                settings.setUseLimitTimeToReturn(true);
                settings.setNumberDayToReturn(7);
                settings.setWarningReturn(warn);
            });
        }
    }

    @Test
    public void theReturnsListPicksAnInvoiceAndItsReturnHoldsItsLines() {
        soldToday(server, "HD100001", false);
        soldToday(server, "HD100002", true);
        SaleFirstActivity sale = signIn();
        InvoiceListDialogFragment dialog = openReturns(sale);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < dialog.adapter.items.size(); i++) codes.add(dialog.adapter.items.get(i).getCode());
        // Both invoices appear, in the order they were stored.
        assertEquals(List.of("HD100001", "HD100002"), codes);

        InvoiceListDialogFragmentTest.tapRow(dialog, "HD100001");
        CreateReturnActivity activity = open(shadowOf(sale).getNextStartedActivity());
        // Each line starts with nothing to return and the full sold quantity as its upper bound.
        assertEquals(List.of("Nước suối 500ml 0.0/4.0", "Nước ngọt lon 330ml 0.0/2.0"), lines(activity));
        assertEquals("HD100001", activity.returnOrder.getInvoiceCode());
        assertEquals(2, activity.returnOrder.getCustomerId());
    }

    @Test
    public void aLineGoesDownToZeroAndUpToWhatWasSold() {
        signIn();
        CreateReturnActivity activity = openInvoice();
        tapLine(activity, 1, R.id.btn_decrease);
        assertEquals(0.0, activity.returnAdapter.items.get(1).getQuantity(), 0);
        for (int i = 0; i < 3; i++) tapLine(activity, 1, R.id.btn_increase);
        assertEquals(2.0, activity.returnAdapter.items.get(1).getQuantity(), 0);
        assertEquals(20000, activity.returnOrder.getSubTotal(), 0);
        tapLine(activity, 1, R.id.btn_decrease);
        assertEquals(1.0, activity.returnAdapter.items.get(1).getQuantity(), 0);
        assertEquals("10,000", activity.mTvTotal.getText().toString());
    }

    @Test
    public void theMinusButtonNeverTakesABuyLineBelowOne() {
        signIn();
        CreateReturnActivity activity = openInvoice();
        tap(activity.findViewById(R.id.tv_add_product_buy));
        searchAndAdd(activity, "Nước ngọt");
        RecyclerView list = activity.mRvInvoiceDetailBuy;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        ((EditText) list.getChildAt(0).findViewById(R.id.et_quantity)).setText("0.5");
        tap(list.getChildAt(0).findViewById(R.id.btn_decrease));
        assertEquals(0.5, activity.invoice.getInvoiceDetails().get(0).getQuantity(), 0);
    }

    @Test
    public void anEmptyReturnIsRefusedAndOneWithALineGoesToThePayStep() {
        signIn();
        CreateReturnActivity activity = openInvoice();
        tap(activity.findViewById(R.id.bt_pay_return));
        assertEquals(activity.getString(R.string.err_msg_empty_return), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tapLine(activity, 0, R.id.btn_increase);
        tap(activity.findViewById(R.id.bt_pay_return));
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReturnPaymentActivity.class.getName(), pay.getComponent().getClassName());
        // The extra defaults to 0, so a missing ARG_RETURN fails this check unless the local id is
        // itself 0.
        assertEquals(activity.returnOrder.getLocalId(), pay.getLongExtra("ARG_RETURN", 0));
        assertTrue(pay.getStringExtra("ARG_INVOICE").contains("HD100001"));
    }

    @Test
    public void aQuickReturnSyncsThenTakesTheProductsSearched() {
        SaleFirstActivity sale = signIn();
        tap(openReturns(sale).tvReturnQuick);
        Intent started = shadowOf(sale).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("arg_is_return_quick", false));
        CreateReturnActivity activity = Robolectric.buildActivity(CreateReturnActivity.class, started).setup().get();
        runStartedSync();
        waitFor(() -> activity.isReturnLoaded);

        Intent search = searchAndAdd(activity, "Nước ngọt");
        assertEquals(3, search.getIntExtra("arg_request_search_type", 0));

        assertEquals(List.of("Nước ngọt lon 330ml 1.0/0.0"), lines(activity));
        assertEquals("10,000", activity.mTvTotal.getText().toString());
    }

    /**
     * Reads the text of each row of the sync popup's task list, in display order.
     */
    static List<String> taskRows(CreateReturnActivity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.popupHelper.taskList.getChildCount(); i++) {
            rows.add(((TextView) activity.popupHelper.taskList.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    public void aQuickReturnsSyncListsItsTasksInThePopupWhileItRuns() {
        SaleFirstActivity sale = signIn();
        tap(openReturns(sale).tvReturnQuick);
        CreateReturnActivity activity = Robolectric.buildActivity(CreateReturnActivity.class,
                shadowOf(sale).getNextStartedActivity()).setup().get();
        // each list of tasks the popup shows, once its five rows are in
        List<List<String>> shown = new ArrayList<>();
        // Registered before runStartedSync so that no rebuild of the list is missed.
        activity.popupHelper.taskList.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // A full list has five rows, so a snapshot is taken only when the fifth is added.
                // The six snapshots show that the list is refilled from empty at each change of
                // task state; the first shows the first task loading and the last shows all five
                // done.
                if (((ViewGroup) parent).getChildCount() == 5) shown.add(taskRows(activity));
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        runStartedSync();
        waitFor(() -> activity.isReturnLoaded);

        String others = "Danh mục, kênh bán, tài khoản, nhân viên, mẫu in";
        assertEquals(List.of("Hàng hóa: đang tải", "Khách hàng: chờ", "Bảng giá: chờ", others + ": chờ",
                "Lưu dữ liệu: chờ"), shown.get(0));
        assertEquals(List.of("Hàng hóa: xong", "Khách hàng: đang tải", "Bảng giá: chờ", others + ": chờ",
                "Lưu dữ liệu: chờ"), shown.get(1));
        assertEquals(6, shown.size());
        assertEquals(List.of("Hàng hóa: xong", "Khách hàng: xong", "Bảng giá: xong", others + ": xong",
                "Lưu dữ liệu: xong"), shown.get(5));
        // shown while the sync ran, closed at its end
        assertTrue(ShadowDialog.getShownDialogs().contains(activity.popupHelper.dialog));
        assertFalse(activity.popupHelper.dialog.isShowing());
    }

    @Test
    public void theInfoScreenKeepsTheReturnsNoteAndTime() {
        signIn();
        CreateReturnActivity activity = openInvoice();
        shadowOf(activity).clickMenuItem(R.id.action_info);
        Intent info = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("HD100001", info.getStringExtra("arg_invoice_code"));
        ReturnInfoActivity infoActivity = Robolectric.buildActivity(ReturnInfoActivity.class, info).setup().get();
        infoActivity.mEtNote.setText("Khách đổi ý");
        infoActivity.mEtPurchaseTime.setText("15/12/2026 09:30");
        tap(infoActivity.findViewById(R.id.btn_done));
        assertEquals("Khách đổi ý", activity.returnOrder.getDescription());
        assertEquals("2026-12-15T09:30:00", activity.returnOrder.getReturnDate());
    }

    @Test
    public void anInvoiceWithPromotionsIsRefused() {
        soldToday(server, "HD100002", true);
        SaleFirstActivity sale = signIn();
        InvoiceListDialogFragment dialog = openReturns(sale);
        InvoiceListDialogFragmentTest.tapRow(dialog, "HD100002");
        assertEquals(sale.getString(R.string.msg_do_not_return_promotion_invoice), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sale).getNextStartedActivity());
    }

    /** An invoice paid by voucher: refused where the retailer forbids it, else warned and returned once agreed. */
    @Test
    public void anInvoicePaidByVoucherIsRefusedOrWarnedBySetting() {
        // One line of 4 × 5,000 = 20,000, paid in full by a voucher.
        ObjectNode invoice = JsonNodeFactory.instance.objectNode().put("Code", "HD100003").put("BranchId", 1)
                .put("CustomerId", 2).put("Status", 1).put("Total", 20000)
                .put("PurchaseDate", DateUtil.formatServerDate(System.currentTimeMillis()));
        invoice.putArray("InvoiceDetails").addObject().put("Id", 13).put("ProductId", 1).put("Quantity", 4).put("Price", 5000);
        invoice.putArray("Payments").addObject().put("Method", "Voucher").put("Amount", 20000).put("Status", 0);
        long invoiceId = server.store("invoices", invoice).path("Id").asLong();
        // A second voucher-paid invoice under another code, used to check that a warning applies
        // only to the invoice tapped last.
        server.store("invoices", invoice.deepCopy().put("Id", 0).put("Code", "HD100004"));
        SaleFirstActivity sale = signIn();
        InvoiceListDialogFragment dialog = openReturns(sale);
        InvoiceListDialogFragmentTest.tapRow(dialog, "HD100003");
        // With the default setting, a voucher-paid invoice gets a toast and no return screen.
        assertEquals(sale.getString(R.string.msg_error_return_invoice_have_voucher), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sale).getNextStartedActivity());

        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.where(RetailerSettings.class).findFirst().setAllowReturnInvoiceHasVoucher(true));
        }
        // warned of another invoice first and skipped: agreeing later goes on with the invoice tapped then
        InvoiceListDialogFragmentTest.tapRow(dialog, "HD100004");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // After the first warning is declined, tapping HD100003 raises a new warning, and agreeing
        // to it starts the return of HD100003 only.
        InvoiceListDialogFragmentTest.tapRow(dialog, "HD100003");
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(sale.getString(R.string.msg_warning_return_have_voucher), warning.builder.content.toString());
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        // The start of the return screen is posted after the click, so the looper is idled before
        // reading the started intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(invoiceId, shadowOf(sale).getNextStartedActivity().getLongExtra("arg_invoice", 0));
    }

    /** An invoice past the return limit: refused, or, when the setting only warns, returned once the cashier agrees. */
    @Test
    public void anInvoicePastTheReturnLimitIsRefusedOrWarnedBySetting() {
        SaleFirstActivity sale = signIn();
        InvoiceListDialogFragment dialog = openReturns(sale);
        // The older invoice is stored after the dialog has loaded, so it appears only once the
        // search below reloads the list.
        ObjectNode older = JsonNodeFactory.instance.objectNode().put("Code", "HD000207").put("BranchId", 1).put("Status", 1)
                .put("Total", 5000).put("PurchaseDate", "2020-03-03T08:00:00");
        older.putArray("InvoiceDetails").addObject().put("Id", 14).put("ProductId", 1).put("Quantity", 1).put("Price", 5000);
        server.store("invoices", older);
        dialog.mEtToolSearch.setText("HD00020");
        // Waits until the search result holds both the seed invoice HD000206 and the one just
        // stored.
        waitFor(() -> InvoiceListDialogFragmentTest.codes(dialog).containsAll(List.of("HD000206", "HD000207")));

        setReturnLimit(false);
        InvoiceListDialogFragmentTest.tapRow(dialog, "HD000206");
        // The expected text is the message formatted with an empty argument and compared as a
        // prefix, so whatever the toast fills in for that argument is not matched.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(sale.getString(R.string.scan_barcode_warning_time, "")));
        assertNull(shadowOf(sale).getNextStartedActivity());

        setReturnLimit(true);
        // warned of another invoice first and dismissed: going on later picks the invoice tapped then
        InvoiceListDialogFragmentTest.tapRow(dialog, "HD000207");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // On this warning POSITIVE dismisses and NEGATIVE goes on, the reverse of the voucher
        // warning. The return therefore starts for HD000206, whose id is 206.
        InvoiceListDialogFragmentTest.tapRow(dialog, "HD000206");
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        warning.getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(206, shadowOf(sale).getNextStartedActivity().getLongExtra("arg_invoice", 0));
    }

    @Test
    public void cancelAsksFirstAndLeavesNothingStored() {
        signIn();
        long invoiceId = soldToday(server, "HD100001", false);
        // Built directly rather than through open() so the controller can drive pause, stop and
        // destroy afterwards.
        ActivityController<CreateReturnActivity> controller = Robolectric.buildActivity(CreateReturnActivity.class,
                new Intent(app, CreateReturnActivity.class).putExtra("arg_invoice", invoiceId)).setup();
        CreateReturnActivity activity = controller.get();
        waitFor(() -> activity.isReturnLoaded);
        activity.onBackPressed();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.title_cancel_create_return), confirm.builder.title.toString());
        // Back only asks first; the screen finishes only after the confirm button.
        assertFalse(activity.isFinishing());

        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The activity is taken through its teardown callbacks before the count, so anything they
        // do has already run when Realm is checked for leftover returns.
        controller.pause().stop().destroy();
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(0, realm.where(Return.class).count());
            assertEquals(0, realm.where(ReturnDetail.class).count());
        }
    }
}
