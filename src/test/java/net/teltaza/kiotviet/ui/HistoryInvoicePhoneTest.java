/*
 * Robolectric tests of the history on the default phone size. Here the screen lists the documents
 * kept in Realm rather than the server's pages. `openHistory` stores an invoice, an order, a
 * return and a payment receipt, each a minute older than the one before, then opens the screen
 * from the drawer. The tests check the newest-first order and type filtering through the filter
 * dialog and clearing it. They also check the return's detail and bill, pulling the user's orders
 * from the server, the customer search and receipt details, including one taken through the
 * payment screen.
 */
package net.teltaza.kiotviet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.PaymentReceiptOnline;
import net.teltaza.kiotviet.io.model.ReturnDetail;
import net.teltaza.kiotviet.io.model.ReturnOnline;
import net.teltaza.kiotviet.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import io.realm.Realm;
import unnamed.DateUtil;
import unnamed.FilterFragment;

/** The phone history: the documents kept on the device, with the type filter and the search. */
public class HistoryInvoicePhoneTest extends ShopTestCase {

    /**
     * One minute in milliseconds, 60,000, the gap between the stored documents so that their order
     * is fixed.
     */
    static final long MINUTE = 60 * 1000L;

    /** Signs in, keeps an invoice, an order, a return and a payment receipt on the device and opens the history. */
    HistoryInvoiceActivity openHistory() {
        SaleFirstActivity sale = signIn();
        long now = System.currentTimeMillis();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                InvoiceOnline invoice = new InvoiceOnline();
                invoice.setId(11);
                invoice.setCode("HD000011");
                invoice.setCustomerName("Trần Thị Bình");
                // Invoices and orders are dated by purchase date, the return by return date and
                // the receipt by transaction date.
                invoice.setPurchaseDate(DateUtil.formatServerDate(now));
                invoice.setCreatedDate(invoice.getPurchaseDate());
                r.copyToRealm(invoice);
                OrderOnline order = new OrderOnline();
                order.setId(12);
                order.setCode("DH000012");
                order.setCustomerName("Lê Văn Cường");
                order.setPurchaseDate(DateUtil.formatServerDate(now - MINUTE));
                order.setCreatedDate(order.getPurchaseDate());
                r.copyToRealm(order);
                ReturnOnline returned = new ReturnOnline();
                returned.setId(13);
                returned.setCode("TH000013");
                returned.setCustomerName("Lê Văn Cường");
                returned.setReturnDate(DateUtil.formatServerDate(now - 2 * MINUTE));
                ReturnDetail line = new ReturnDetail();
                line.setProductName("Nước suối 500ml");
                line.setQuantity(2);
                line.setSellPrice(5000);
                returned.getReturnDetails().add(line);
                // The subtotal is set to match the one line, 2 × 5,000 = 10,000.
                returned.setSubTotal(10000);
                r.copyToRealm(returned);
                PaymentReceiptOnline receipt = new PaymentReceiptOnline();
                // The receipt gets a local id as well as its id.
                receipt.setLocalId(1);
                receipt.setId(14);
                receipt.setCode("TT000014");
                receipt.setCustomerName("Trần Thị Bình");
                receipt.setAmount(50000);
                receipt.setMethod("Cash");
                receipt.setTransDate(DateUtil.formatServerDate(now - 3 * MINUTE));
                r.copyToRealm(receipt);
            });
        }
        tap(sale.findViewById(R.id.nav_history));
        // The documents are stored before the activity is built, so the first list already holds
        // all four.
        return Robolectric.buildActivity(HistoryInvoiceActivity.class, shadowOf(sale).getNextStartedActivity()).setup().get();
    }

    @Test
    public void allTheTypesAreListedNewestFirst() {
        HistoryInvoiceActivity activity = openHistory();
        // Newest first: the invoice is now, then the order, the return and the receipt at one, two
        // and three minutes back.
        assertEquals(List.of("HD000011", "DH000012", "TH000013", "TT000014"),
                HistoryInvoiceActivityTest.codes(activity.invoiceAdapter));
        assertEquals(activity.getString(R.string.all), activity.mTvType.getText().toString());
        RecyclerView list = activity.mRvInvoices;
        list.measure(0, 0);
        // A 3000 px height lays out all four rows, so the last child is the receipt's row.
        list.layout(0, 0, 1000, 3000);
        // The receipt's amount, 50000, shows with a thousands separator as "50,000".
        assertEquals("50,000", ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_total)).getText().toString());
    }

    @Test
    public void theFilterDialogPicksAType() {
        HistoryInvoiceActivity activity = openHistory();
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        shadowOf(Looper.getMainLooper()).idle();
        FilterFragment filter = (FilterFragment) activity.getSupportFragmentManager().findFragmentByTag("filter");
        RadioGroup types = filter.requireView().findViewById(R.id.rg_type);
        // The fourth radio button, at index 3, is the returns type, which gives filter type 3.
        types.check(types.getChildAt(3).getId());
        tap(filter.requireView().findViewById(R.id.btn_apply));

        assertEquals(3, activity.filterType);
        assertEquals(List.of("TH000013"), HistoryInvoiceActivityTest.codes(activity.invoiceAdapter));
    }

    @Test
    public void clearingTheFilterShowsEveryDocumentAgain() {
        HistoryInvoiceActivity activity = openHistory();
        // Sets the returns filter directly, so that clearing it has something to undo.
        activity.onFilterSelected(3, 0);
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        shadowOf(Looper.getMainLooper()).idle();
        FilterFragment filter = (FilterFragment) activity.getSupportFragmentManager().findFragmentByTag("filter");
        tap(filter.requireView().findViewById(R.id.btn_clear));

        // Clearing the filter resets it to type 0 and lists every stored document again.
        assertEquals(0, activity.filterType);
        assertEquals(List.of("HD000011", "DH000012", "TH000013", "TT000014"),
                HistoryInvoiceActivityTest.codes(activity.invoiceAdapter));
    }

    @Test
    public void aReturnsDetailShowsAndPrintsItsLines() {
        HistoryInvoiceActivity activity = openHistory();
        RecyclerView list = activity.mRvInvoices;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // The second-to-last row is the return's, given the newest-first order.
        tap(list.getChildAt(list.getChildCount() - 2));
        // On the phone, the detail is an activity started from the list, built here from the
        // recorded intent.
        InvoiceHistoryDetailActivity detail = Robolectric.buildActivity(InvoiceHistoryDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        LinearLayout lines = detail.findViewById(R.id.l_lines);
        assertEquals("2 x 5,000", ((TextView) lines.getChildAt(0).findViewById(R.id.tv_value)).getText().toString());
        assertEquals("10,000", ((TextView) detail.findViewById(R.id.tv_sub_total)).getText().toString());

        shadowOf(detail).clickMenuItem(R.id.action_print);
        String bill = shadowOf(detail).getNextStartedActivity().getStringExtra("arg_bill_content");
        // The bill prints the product name, then an indented "2 x 5,000" line with the line total,
        // and later the subtotal.
        assertTrue(bill, bill.matches("(?s).*Nước suối 500ml\n  2 x 5,000 +10,000.*Tổng tiền hàng +10,000.*"));
    }

    @Test
    public void pullingTheOrdersFetchesTheUsersOrdersFromTheServer() {
        HistoryInvoiceActivity activity = openHistory();
        // The server order is marked as sold by the signed-in user, so pulling orders should fetch
        // it.
        HistoryInvoiceActivityTest.document(server, "orders", "DH000021", System.currentTimeMillis(), "Trần Thị Bình")
                .put("SoldById", activity.userId);
        // Type 2 selects orders, and `onRefresh` pulls them from the server.
        activity.onFilterSelected(2, 0);
        activity.onRefresh();
        waitFor(() -> HistoryInvoiceActivityTest.codes(activity.invoiceAdapter).contains("DH000021"));
    }

    @Test
    public void theSearchFindsADocumentByCustomer() {
        HistoryInvoiceActivity activity = openHistory();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        activity.searchEditText.setText("cường");
        // "cường" matches Lê Văn Cường's order and return, in list order.
        assertEquals(List.of("DH000012", "TH000013"), HistoryInvoiceActivityTest.codes(activity.searchAdapter));
    }

    @Test
    public void aReceiptOpensItsDetail() {
        HistoryInvoiceActivity activity = openHistory();
        RecyclerView list = activity.mRvInvoices;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // The last row is the receipt's, so tapping it opens the payment detail rather than the
        // invoice detail.
        tap(list.getChildAt(list.getChildCount() - 1));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentHistoryDetailActivity.class.getName(), intent.getComponent().getClassName());
        PaymentHistoryDetailActivity detail = Robolectric.buildActivity(PaymentHistoryDetailActivity.class, intent).setup().get();
        assertEquals("TT000014", ((TextView) detail.findViewById(R.id.tv_code)).getText().toString());
        assertEquals("50,000", ((TextView) detail.findViewById(R.id.tv_total)).getText().toString());
    }

    @Test
    public void aReceiptTakenAtTheDrawerListsTheInvoicesItPaid() {
        SaleFirstActivity sale = signIn();
        PaymentCreateActivity pay = Robolectric.buildActivity(PaymentCreateActivity.class,
                new Intent(app, PaymentCreateActivity.class).putExtra("arg_customer_id", 2L)).setup().get();
        waitFor(() -> pay.dataLoaded);
        pay.mEdtMoneyCustomer.setText("70000");
        shadowOf(pay).clickMenuItem(R.id.action_done);
        // Finishing the screen marks the payment as saved, so the history opened afterwards holds
        // the new receipt as its last row.
        waitFor(pay::isFinishing);
        tap(sale.findViewById(R.id.nav_history));
        HistoryInvoiceActivity activity = Robolectric.buildActivity(HistoryInvoiceActivity.class,
                shadowOf(sale).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.mRvInvoices;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        tap(list.getChildAt(list.getChildCount() - 1));

        PaymentHistoryDetailActivity detail = Robolectric.buildActivity(PaymentHistoryDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        LinearLayout invoices = detail.findViewById(R.id.l_invoices);
        // The 70,000 paid is split over two invoices: 50,000 + 20,000.
        assertEquals(2, invoices.getChildCount());
        assertEquals("HD000201", ((TextView) invoices.getChildAt(0).findViewById(R.id.tv_label)).getText().toString());
        assertEquals("50,000", ((TextView) invoices.getChildAt(0).findViewById(R.id.tv_value)).getText().toString());
        assertEquals("HD000202", ((TextView) invoices.getChildAt(1).findViewById(R.id.tv_label)).getText().toString());
        assertEquals("20,000", ((TextView) invoices.getChildAt(1).findViewById(R.id.tv_value)).getText().toString());
    }
}
