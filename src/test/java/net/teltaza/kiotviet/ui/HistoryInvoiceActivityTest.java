/*
 * Robolectric tests drive the tablet history screen against the test case's local `ShopServer`.
 * Helpers seed invoices and returns on that server, or unsent invoices in Realm. They open the
 * screen from the sale screen's drawer and pick spinner entries. They also wait until `isLoading`
 * clears before reading the codes of the adapter's rows. The tests check the type and time
 * filters, the custom date range and its refusal, the debounced searches and paging. They also
 * cover the sync upload, the offline fallback, the detail dialog with sharing and printing, and
 * the ended-session path to the login.
 */
package net.teltaza.kiotviet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppConfig;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.Privilege;
import net.teltaza.kiotviet.io.model.Return;
import net.teltaza.kiotviet.io.model.ReturnDetail;
import net.teltaza.kiotviet.postouch.ui.history.HistoryInvoiceDetailFragment;
import net.teltaza.kiotviet.postouch.ui.setting.view.SettingsTabletActivityTest;
import net.teltaza.kiotviet.service.UploadInvoiceService;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.InvoiceListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.realm.Realm;
import server.ShopServer;
import unnamed.ApiClientFactory;
import unnamed.DateUtil;

/** The tablet history: the server's invoices and returns of a time range, with its filters and searches. */
@Config(qualifiers = "w1024dp-h768dp")
public class HistoryInvoiceActivityTest extends ShopTestCase {

    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000, used to date documents whole days
     * back.
     */
    static final long DAY = 24 * 3600 * 1000L;

    /**
     * Stores a document in the server's named list and returns the stored node. The tests later
     * read that node's "Id". The date goes under "ReturnDate" for the "returns" list and under
     * "PurchaseDate" for any other list, in the server's date format.
     */
    static ObjectNode document(ShopServer server, String list, String code, long time, String customer) {
        ObjectNode node = JsonNodeFactory.instance.objectNode()
                .put("Code", code).put("BranchId", 1).put("CustomerName", customer).put("Total", 10000)
                .put(list.equals("returns") ? "ReturnDate" : "PurchaseDate", DateUtil.formatServerDate(time));
        // The single detail line is 2 × 5,000 = 10,000, so it agrees with the "Total" above.
        node.putArray("InvoiceDetails").addObject().put("ProductName", "Nước suối 500ml").put("Quantity", 2).put("Price", 5000);
        return server.store(list, node);
    }

    /** Signs in and opens the history from the sale screen's drawer. */
    HistoryInvoiceActivity openHistory() {
        SaleFirstActivity sale = signIn();
        tap(sale.findViewById(R.id.nav_history));
        // The drawer only records the start under Robolectric. The test takes that intent and
        // builds the activity itself, so the screen gets whatever extras the sale screen put in.
        Intent intent = shadowOf(sale).getNextStartedActivity();
        assertEquals(HistoryInvoiceActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so the first load of the
        // history begins here.
        return Robolectric.buildActivity(HistoryInvoiceActivity.class, intent).setup().get();
    }

    /** An invoice sold today on this device and not yet uploaded. */
    static InvoiceOnline offline(long id, String code) {
        // Purchase and created dates are both the current time, so the invoice falls inside the
        // default range of today. The tests give these invoices negative ids.
        InvoiceOnline offline = new InvoiceOnline();
        offline.setId(id);
        offline.setCode(code);
        offline.setPurchaseDate(DateUtil.formatServerDate(System.currentTimeMillis()));
        offline.setCreatedDate(offline.getPurchaseDate());
        offline.setOffline(true);
        return offline;
    }

    /**
     * Rows with no invoice are skipped, so the result holds only document codes, in the adapter's
     * display order.
     */
    static List<String> codes(InvoiceListAdapter adapter) {
        List<String> codes = new ArrayList<>();
        for (InvoiceListAdapter.Row row : adapter.rows) if (row.invoice != null) codes.add(row.invoice.getCode());
        return codes;
    }

    static List<String> loaded(HistoryInvoiceActivity activity) {
        // Blocks until the screen's loading flag clears, then reads the rows, so the result
        // reflects the finished load.
        waitFor(() -> !activity.isLoading);
        return codes(activity.invoiceAdapter);
    }

    /**
     * Builds the spinner's drop-down row at the position with a throwaway `ListView` as parent and
     * clicks it, as a user choosing from the open list would. Idling the main looper then runs the
     * click's handler and whatever it posts. Type position 1 gives filter type 3 (returns), and
     * type position 2 gives 5 (offline invoices).
     */
    static void pick(HistoryInvoiceActivity activity, unnamed.FilterSpinnerAdapter adapter, int position) {
        adapter.getDropDownView(position, null, new ListView(activity)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDrawerOpensTheDaysInvoicesAndATypeSwitchesToReturns() {
        long now = System.currentTimeMillis();
        // Today's invoice, an invoice from three days back and today's return. Only the first
        // matches the default type and range.
        document(server, "invoices", "HD100001", now, "Trần Thị Bình");
        document(server, "invoices", "HD100002", now - 3 * DAY, "Lê Văn Cường");
        document(server, "returns", "TH100001", now, "Trần Thị Bình");
        HistoryInvoiceActivity activity = openHistory();

        assertEquals(List.of("HD100001"), loaded(activity));
        assertEquals(activity.getString(R.string.invoice), activity.mTvType.getText().toString());

        // Picking the second type sets filter type 3 and reloads with returns only.
        pick(activity, activity.typeSpinnerAdapter, 1);
        assertEquals(3, activity.filterType);
        assertEquals(List.of("TH100001"), loaded(activity));
    }

    @Test
    public void aPresetAndACustomRangeReloadAndAReversedRangeIsRefused() {
        long now = System.currentTimeMillis();
        document(server, "invoices", "HD100001", now, "Trần Thị Bình");
        document(server, "invoices", "HD100002", now - 3 * DAY, "Lê Văn Cường");
        document(server, "invoices", "HD100003", now - 20 * DAY, "Lê Văn Cường");
        HistoryInvoiceActivity activity = openHistory();
        loaded(activity);

        // Time position 3 covers three days back but not twenty, as the assertions below show.
        pick(activity, activity.timeSpinnerAdapter, 3);
        List<String> week = loaded(activity);
        assertTrue(week.containsAll(List.of("HD100001", "HD100002")));
        assertFalse(week.contains("HD100003"));

        pick(activity, activity.timeSpinnerAdapter, 4);
        // The range picker is a framework fragment, so it is looked up in `getFragmentManager()`
        // rather than the support manager. Pending transactions must run first, or the lookup by
        // tag finds nothing.
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("DatePickerDialog");
        Calendar from = Calendar.getInstance();
        // From 21 days back to 19 days back: only HD100003, dated 20 days back, falls inside the
        // range.
        from.setTimeInMillis(now - 21 * DAY);
        Calendar to = Calendar.getInstance();
        to.setTimeInMillis(now - 19 * DAY);
        picker.startPicker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.endPicker.updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> range = loaded(activity);
        assertTrue(range.contains("HD100003"));
        assertFalse(range.contains("HD100001"));
        // After a custom range, the time label shows both ends in the display date format instead
        // of a preset's name.
        assertEquals(activity.getString(R.string.time_filter_formater_new, DateUtil.formatDisplayDate(activity, from.getTimeInMillis()),
                DateUtil.formatDisplayDate(activity, to.getTimeInMillis())), activity.mTvTimeType.getText().toString());

        // Calls the callback with the start and end swapped, so the start is 19 days back and the
        // end 21. The screen answers with the error toast and keeps the previous range, so the
        // list is the same as before.
        activity.onDateSet(picker, to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH),
                from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        assertEquals(activity.getString(R.string.msg_error_select_time), ShadowToast.getTextOfLatestToast());
        assertEquals(range, loaded(activity));
    }

    @Test
    public void theCodeAndCustomerSearchesFilterAfterTheTypingStops() {
        long now = System.currentTimeMillis();
        document(server, "invoices", "HD100001", now, "Trần Thị Bình");
        document(server, "invoices", "HD100002", now, "Lê Văn Cường");
        HistoryInvoiceActivity activity = openHistory();
        assertEquals(2, loaded(activity).size());

        // A part of the code is enough to match it.
        activity.edtSearch.setText("100002");
        // The search fires only once the typing has paused, so the clock is moved 500 ms forward
        // before the reload is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("HD100002"), loaded(activity));
        // The clear icon shows while the code field holds text.
        assertEquals(View.VISIBLE, activity.ivSearchClear.getVisibility());

        tap(activity.ivSearchClear);
        activity.edtSearchCustomer.setText("bình");
        // the cleared code's reload and the customer's, debounced, then their replies, in whatever order they come
        waitFor(() -> {
            // Each poll moves the clock 100 ms, so the debounce timers can fire. The lowercase
            // "bình" still matches "Trần Thị Bình".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return codes(activity.invoiceAdapter).equals(List.of("HD100001"));
        });
    }

    @Test
    public void theNextPageLoadsAtTheEndOfTheList() {
        long now = System.currentTimeMillis();
        // Thirty invoices one second apart, HD200000 to HD200029, with each later index older.
        for (int i = 0; i < 30; i++) document(server, "invoices", String.format("HD2%05d", i), now - i * 1000, "Khách " + i);
        HistoryInvoiceActivity activity = openHistory();
        // The first page holds 25 rows, so 5 invoices are left for the next request.
        assertEquals(25, loaded(activity).size());

        RecyclerView list = activity.mRvInvoices;
        // A `RecyclerView` lays out no children until it has a size. Measuring and laying it out
        // at 1000×1000 gives it bounds.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Scrolling to the last row and laying out again lets the list see its end, which triggers
        // the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.layout(0, 0, 1000, 1000);
        waitFor(() -> codes(activity.invoiceAdapter).size() == 30);
        // The 30th row is HD200029, the oldest, so the second page is appended after the first in
        // newest-first order.
        assertEquals("HD200029", codes(activity.invoiceAdapter).get(29));
    }

    @Test
    public void anOfflineInvoiceIsListedAndTheSyncUploadsIt() {
        SaleFirstActivity sale = signIn();
        try (Realm realm = Realm.getDefaultInstance()) {
            // The customer name is set on the managed copy that `copyToRealm` returns, inside the
            // transaction.
            realm.executeTransaction(r -> r.copyToRealm(offline(-7, "OFF-7")).setCustomerName("Trần Thị Bình"));
        }
        tap(sale.findViewById(R.id.nav_history));
        HistoryInvoiceActivity activity = Robolectric.buildActivity(HistoryInvoiceActivity.class,
                shadowOf(sale).getNextStartedActivity()).setup().get();
        loaded(activity);
        // Type position 2 switches to filter type 5, which lists the invoices kept on the device.
        pick(activity, activity.typeSpinnerAdapter, 2);
        assertEquals(5, activity.filterType);
        assertEquals(List.of("OFF-7"), codes(activity.invoiceAdapter));

        // The sync action is visible in the offline view. Tapping its action view starts the
        // upload.
        MenuItem sync = activity.mToolbar.getMenu().findItem(R.id.action_sync);
        assertTrue(sync.isVisible());
        tap(sync.getActionView());
        assertEquals(activity.getString(R.string.msg_starting_sycn), ShadowToast.getTextOfLatestToast());
        // Robolectric only records the service start. The test builds the `IntentService` and
        // calls `handleIntent` itself, so the upload reaches the test server synchronously.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadInvoiceService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(UploadInvoiceService.class, upload).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        // once stored by the server the invoice is among the day's invoices
        assertEquals(1, activity.filterType);
        // The uploaded invoice now comes from the server under filter type 1.
        List<String> codes = loaded(activity);
        assertEquals(List.of("OFF-7"), codes);
    }

    @Test
    public void withoutNetworkNorReadRightsTheOfflineInvoicesAreListed() {
        SaleFirstActivity sale = signIn();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                r.copyToRealm(offline(-8, "OFF-8"));
                // Both read rights are cleared on the first stored privilege row, in the same
                // transaction as the offline invoice.
                Privilege privilege = r.where(Privilege.class).findFirst();
                privilege.setInvoiceRead(false);
                privilege.setReturnRead(false);
            });
        }
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the history opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(sale.findViewById(R.id.nav_history));
        HistoryInvoiceActivity activity = Robolectric.buildActivity(HistoryInvoiceActivity.class,
                shadowOf(sale).getNextStartedActivity()).setup().get();
        // With no network and no read rights, the screen starts directly on the offline type
        // instead of the server's invoices.
        assertEquals(5, activity.filterType);
        assertEquals(List.of("OFF-8"), loaded(activity));
    }

    @Test
    public void aRowOpensTheDetailDialog() {
        ObjectNode invoice = document(server, "invoices", "HD100001", System.currentTimeMillis(), "Trần Thị Bình");
        HistoryInvoiceActivity activity = openHistory();
        loaded(activity);

        activity.mRvInvoices.measure(0, 0);
        activity.mRvInvoices.layout(0, 0, 1000, 1000);
        // The test lays out the list, then taps the second child as the one invoice's row.
        tap(activity.mRvInvoices.getChildAt(1));
        HistoryInvoiceDetailFragment detail = (HistoryInvoiceDetailFragment)
                activity.getSupportFragmentManager().findFragmentByTag("HistoryInvoiceDetailFragment");
        // The detail fragment fills its invoice only after its own load, so the test waits for it
        // before comparing.
        waitFor(() -> detail.invoice != null);
        // The detail holds the server's document: the same id as the stored node and its one
        // detail line.
        assertEquals(invoice.path("Id").asLong(), detail.invoice.getId());
        assertEquals(1, ((InvoiceOnline) detail.invoice).getInvoiceDetails().size());
    }

    @Test
    public void theDetailDialogSharesThePickedTemplatesBillAndTheResultEndsTheChoice() {
        document(server, "invoices", "HD100001", System.currentTimeMillis(), "Trần Thị Bình");
        HistoryInvoiceActivity activity = openHistory();
        // Turns on choosing a template before printing, so sharing first shows a template choice
        // dialog.
        SettingsTabletActivityTest.toggle(AppConfig::getChooseTemplateBeforePrint, R.id.vChoosePrintingTemplateBeforePrint);
        loaded(activity);
        activity.mRvInvoices.measure(0, 0);
        activity.mRvInvoices.layout(0, 0, 1000, 1000);
        tap(activity.mRvInvoices.getChildAt(1));
        HistoryInvoiceDetailFragment detail = activity.detailFragment;
        waitFor(() -> detail.invoice != null);

        tap(detail.requireView().findViewById(R.id.btn_share));
        HistoryInvoiceDetailFragment.ChildDialog choice = detail.childDialog;
        // Choosing the first template in the dialog's list starts the bill screen for a result.
        InvoiceHistoryDetailActivityTest.findList(choice.getDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        Intent bill = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The bill intent asks for an image to share and carries the bill text, which names the
        // invoice.
        assertTrue(bill.getBooleanExtra("arg_share_invoice_image", false));
        assertTrue(bill.getStringExtra("arg_bill_content").contains("HD100001"));

        // A cancelled result from the bill screen still ends the choice, so after idling the
        // dialog is gone.
        shadowOf(activity).receiveResult(bill, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(choice.getDialog());
    }

    @Test
    public void aReturnsDetailShowsAndPrintsItsLines() throws Exception {
        HistoryInvoiceActivity activity = openHistory();
        Return returned = new Return();
        returned.setBranchId(1);
        returned.setInvoiceId(201);
        returned.setCustomerId(2);
        ReturnDetail line = new ReturnDetail();
        line.setInvoiceDetailId(5);
        line.setProductId(1);
        line.setProductName("Nước suối 500ml");
        line.setQuantity(2);
        line.setSellPrice(5000);
        returned.getReturnDetails().add(line);
        // The return is created through the app's own Retrofit API, with a blocking `execute()`,
        // before the history switches to returns.
        ApiClientFactory.createRetrofit(app, false).create(AppApi.class).createReturn(returned).execute();
        pick(activity, activity.typeSpinnerAdapter, 1);
        loaded(activity);

        activity.mRvInvoices.measure(0, 0);
        activity.mRvInvoices.layout(0, 0, 1000, 1000);
        tap(activity.mRvInvoices.getChildAt(1));
        HistoryInvoiceDetailFragment detail = (HistoryInvoiceDetailFragment)
                activity.getSupportFragmentManager().findFragmentByTag("HistoryInvoiceDetailFragment");
        waitFor(() -> detail.invoice != null);
        View info = detail.requireView();
        LinearLayout lines = info.findViewById(R.id.l_lines);
        // One return line, shown as quantity × price, "2 x 5,000", with a subtotal of 10,000.
        assertEquals(1, lines.getChildCount());
        assertEquals("2 x 5,000", ((TextView) lines.getChildAt(0).findViewById(R.id.tv_value)).getText().toString());
        assertEquals("10,000", ((TextView) info.findViewById(R.id.tv_sub_total)).getText().toString());

        tap(info.findViewById(R.id.btn_print));
        String bill = shadowOf(activity).getNextStartedActivity().getStringExtra("arg_bill_content");
        assertTrue(bill, bill.contains("Nước suối 500ml"));
        // `(?s)` lets `.*` cross line breaks, so the total label may sit anywhere in the bill
        // text, followed by spaces and the amount.
        assertTrue(bill, bill.matches("(?s).*Tổng tiền hàng +10,000.*"));
    }

    @Test
    public void anEndedSessionLeadsToTheLogin() throws Exception {
        HistoryInvoiceActivity activity = openHistory();
        loaded(activity);

        // A new server on the same port does not know the signed-in session, and the test expects
        // the next request to be refused for that.
        server.stop();
        server = ShopServer.start(server.port());
        // Picking another time range forces a reload against the new server.
        pick(activity, activity.timeSpinnerAdapter, 1);
        loaded(activity);

        assertTrue(ShadowToast.showedToast(activity.getString(R.string.err_msg_invalid_session)));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login is started with `FLAG_ACTIVITY_CLEAR_TASK`, so the screens of the ended
        // session are cleared from the task.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
