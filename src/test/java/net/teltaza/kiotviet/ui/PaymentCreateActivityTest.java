/*
 * Robolectric tests that drive the customer-payment screen against the test server and the local
 * Realm. Each test opens the screen signed in for a customer id, types an amount and checks three
 * things: how the amount is spread over the unpaid invoices, what the server and Realm hold after
 * done, and how printing, date locking, customer switching and an ended session behave. The
 * helpers open and start build the activity from an intent carrying "arg_customer_id" and block
 * until its dataLoaded flag is set, so every test begins with the invoices in place. The helpers
 * allocations and rowAmount read the per-invoice amounts from the model and from the laid-out
 * rows. The api helper gives an AppApi client so assertions can read the server's state rather
 * than the screen's.
 */
package net.teltaza.kiotviet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppConfig;
import net.teltaza.kiotviet.io.model.PaymentReceiptOnline;
import net.teltaza.kiotviet.io.model.UnpaidInvoice;
import net.teltaza.kiotviet.postouch.ui.setting.view.SettingsTabletActivityTest;
import net.teltaza.kiotviet.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.realm.Realm;
import printer.ReceiptPrinter;
import unnamed.ApiClientFactory;
import unnamed.SessionManager;

public class PaymentCreateActivityTest extends ShopTestCase {

    /** Signs in and opens the payment screen for a customer, as the drawer does with none, and waits for the load. */
    PaymentCreateActivity open(long customerId) {
        // Sign-in comes first because the screen loads the customer's invoices from the server as
        // soon as it is set up.
        signIn();
        return start(customerId);
    }

    /**
     * Builds and sets up the screen without signing in, for a test that already holds a session,
     * such as the one that reopens the screen after changing a retailer setting.
     */
    PaymentCreateActivity start(long customerId) {
        Intent intent = new Intent(app, PaymentCreateActivity.class).putExtra("arg_customer_id", customerId);
        PaymentCreateActivity activity = Robolectric.buildActivity(PaymentCreateActivity.class, intent).setup().get();
        // The load is asynchronous, so without this wait any assertion on the invoices or the debt
        // would race it.
        waitFor(() -> activity.dataLoaded);
        return activity;
    }

    /**
     * Returns each unpaid invoice's getMoneyPay in adapter order, which is the order the rows
     * show. For example, 70,000 spread over the seeded customer's three invoices gives [50000.0,
     * 20000.0, 0.0].
     */
    static List<Double> allocations(PaymentCreateActivity activity) {
        List<Double> amounts = new ArrayList<>();
        for (UnpaidInvoice invoice : activity.unpaidInvoices) amounts.add(invoice.getMoneyPay());
        return amounts;
    }

    static EditText rowAmount(PaymentCreateActivity activity, int row) {
        // RecyclerView rows exist only after a layout pass, and getChildAt counts only attached
        // rows, so the row asked for must fit in the laid-out area.
        SaleFirstActivityTest.layOut(activity.mRcvItems);
        return activity.mRcvItems.getChildAt(row).findViewById(R.id.edt_money_pay);
    }

    /**
     * ApiClientFactory builds the Retrofit client with the app context, so it makes the same calls
     * the screen makes.
     */
    AppApi api() {
        return ApiClientFactory.createRetrofit(app, false).create(AppApi.class);
    }

    @Test
    public void theDrawerOpensItAndThePickedCustomersInvoicesTakeTheAmountOldestFirst() {
        // Opening from the drawer passes no customer, so the list starts empty until one is
        // picked.
        SaleFirstActivity sale = signIn();
        tap(sale.findViewById(R.id.nav_payment));
        PaymentCreateActivity activity = Robolectric.buildActivity(PaymentCreateActivity.class,
                shadowOf(sale).getNextStartedActivity()).setup().get();
        waitFor(() -> activity.dataLoaded);
        assertEquals(0, activity.invoiceAdapter.getItemCount());

        // Tapping the customer row opens the picker; choosing the seeded customer starts a load of
        // her three unpaid invoices.
        tap(activity.findViewById(R.id.mRlCustomer));
        SaleFirstActivityTest.pick(activity, "Trần Thị Bình");
        // The wait also covers the progress dialog, because the count can reach 3 before the load
        // finishes updating the header.
        waitFor(() -> activity.invoiceAdapter.getItemCount() == 3 && !activity.progressDialog.isShowing());
        assertEquals("Trần Thị Bình", activity.mTvCustomerName.getText().toString());
        assertEquals("150,000", activity.mTvCustomerDebt.getText().toString());
        SaleFirstActivityTest.layOut(activity.mRcvItems);
        // The oldest invoice comes first, so it is the first to absorb the amount.
        assertEquals("HD000201", ((TextView) activity.mRcvItems.getChildAt(0).findViewById(R.id.tv_invoice_code)).getText().toString());

        // 70,000 pays the first invoice's 50,000 in full and puts the remaining 20,000 on the
        // second. The third gets 0, nothing is left over for the customer, and the debt falls from
        // 150,000 to 80,000.
        activity.mEdtMoneyCustomer.setText("70000");
        // The amount is formatted and spread after the text changes, so the test waits for the
        // payment total before reading the fields.
        waitFor(() -> activity.mTvPricePayment.getText().toString().equals("70,000"));
        assertEquals("70,000", activity.mEdtMoneyCustomer.getText().toString());
        assertEquals(List.of(50000.0, 20000.0, 0.0), allocations(activity));
        assertEquals("0", activity.mTvPricePlusToCustomer.getText().toString());
        assertEquals("80,000", activity.mTvPriceDebtAfter.getText().toString());
    }

    @Test
    public void anEditedRowKeepsWithinItsRestAndTheAmountAndTheRestGoesToTheCustomer() {
        PaymentCreateActivity activity = open(2);
        // The 70,000 is spread before the first row is edited; lowering that row to 10,000 does
        // not move the freed money to the other rows.
        activity.mEdtMoneyCustomer.setText("70000");
        rowAmount(activity, 0).setText("10000");
        assertEquals(List.of(10000.0, 20000.0, 0.0), allocations(activity));
        // The amount left over, 70,000 - 10,000 - 20,000 = 40,000, shows as money owed back to the
        // customer, and the payment total drops to 30,000.
        waitFor(() -> activity.mTvPricePlusToCustomer.getText().toString().equals("40,000"));
        assertEquals("30,000", activity.mTvPricePayment.getText().toString());

        // A typed 99,000 is capped at the 40,000 still unspent of the amount, and the row's own
        // text is rewritten to match.
        rowAmount(activity, 2).setText("99000");
        assertEquals(List.of(10000.0, 20000.0, 40000.0), allocations(activity));
        assertEquals("40,000", rowAmount(activity, 2).getText().toString());
    }

    @Test
    public void noAmountIsRefused() {
        PaymentCreateActivity activity = open(2);
        // Done with no amount typed shows the not-entered toast and leaves the screen open.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals(app.getString(R.string.err_msg_not_enter_money), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aTransferToAnAccountLowersTheInvoicesAndTheDebtOnTheServer() throws Exception {
        PaymentCreateActivity activity = open(2);
        // Position 2 of the payment-method spinner asks for a bank account. Idling the main looper
        // lets the selection listener run and start the account picker for a result.
        activity.mSpLastSelected.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick puts both the payment method and the spinner back to position 0, so the
        // receipt cannot be saved as a transfer with no account.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(0, activity.paymentMethod);
        assertEquals(0, activity.mSpLastSelected.getSelectedItemPosition());

        activity.mSpLastSelected.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BankAccountsActivity.class.getName(), picker.getComponent().getClassName());
        // Account id 2 comes back in "arg_account_id", and the screen shows that account's name.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("arg_account_id", 2L));
        assertEquals("Techcombank", activity.mTvBankAccountName.getText().toString());

        activity.mEdtMoneyCustomer.setText("70000");
        activity.mEdtNote.setText("chuyển khoản");
        // Done posts the receipt to the server and finishes the screen only when the post
        // succeeds.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        waitFor(activity::isFinishing);

        // 150,000 - 70,000 leaves a debt of 80,000. The first invoice is paid off, so two remain,
        // and the one that took 20,000 still has 40,000 unpaid.
        assertEquals(80000, api().getCustomerDetail(2).execute().body().getDebt(), 0);
        List<UnpaidInvoice> unpaid = api().getCustomerUnPaid(2).execute().body().getData();
        assertEquals(2, unpaid.size());
        assertEquals(40000, unpaid.get(0).getUnPaid(), 0);
        try (Realm realm = Realm.getDefaultInstance()) {
            // The saved receipt carries a server code starting "TT". The chosen account id is also
            // stored in AppConfig, so it is remembered for the next transfer.
            PaymentReceiptOnline receipt = realm.where(PaymentReceiptOnline.class).findFirst();
            assertTrue(receipt.getCode().startsWith("TT"));
            assertEquals(2, receipt.getCustomerId());
            assertEquals(2, realm.where(net.teltaza.kiotviet.io.model.AppConfig.class).findFirst().getIdBankAccountReceipt());
        }
    }

    @Test
    public void doneAndPrintSendsTheCashReceiptToThePrinter() throws Exception {
        PaymentCreateActivity activity = open(2);
        // The printer must be enabled in the settings, or done-and-print would not open the print
        // screen.
        SettingsTabletActivityTest.toggle(AppConfig::getEnablePrinter, R.id.vEnablePrinter);
        activity.mEdtMoneyCustomer.setText("50000");
        shadowOf(activity).clickMenuItem(R.id.action_done_print);
        // The print screen is started only after the receipt is saved, so the test waits for it
        // before reading the intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent print = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        // Setting up PrintBillActivity with the started intent performs the print, and
        // ReceiptPrinter.printed then lists the written bill files.
        Robolectric.buildActivity(PrintBillActivity.class, print).setup();

        File[] printed = ReceiptPrinter.printed(app);
        assertEquals(1, printed.length);
        String bill = new String(Files.readAllBytes(printed[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(bill, bill.contains(print.getStringExtra("arg_print_invoice_code")));
        assertTrue(bill, bill.contains("Trần Thị Bình"));
        assertTrue(bill, bill.contains("50,000"));
        // The (?s) flag lets .* cross line breaks, so the remaining-debt label may sit anywhere in
        // the bill; 150,000 - 50,000 leaves 100,000.
        assertTrue(bill, bill.matches("(?s).*Nợ còn lại +100,000.*"));
        assertEquals(100000, api().getCustomerDetail(2).execute().body().getDebt(), 0);
    }

    @Test
    public void thePickedTimeIsTheReceiptsAndTheShopsSettingCanLockIt() {
        PaymentCreateActivity activity = open(2);
        tap(activity.mLnDate);
        // Tapping the date row shows the date-and-time dialog, whose pickers are set directly
        // before the positive button is pressed.
        AlertDialog dialog = (AlertDialog) activity.setTimeDialog.getDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2026, Calendar.DECEMBER, 1);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentHour(10);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentMinute(30);
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The picked moment is shown as day/month/year hours:minutes.
        assertEquals("01/12/2026 10:30", activity.mTvPaymentDate.getText().toString());

        activity.mEdtMoneyCustomer.setText("10000");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        waitFor(activity::isFinishing);
        try (Realm realm = Realm.getDefaultInstance()) {
            // The receipt stores the same moment as an ISO local date-time with seconds, not the
            // time the receipt was saved.
            assertEquals("2026-12-01T10:30:00", realm.where(PaymentReceiptOnline.class).findFirst().getTransDate());
            // Once the retailer settings forbid changing cash-flow dates, a newly opened payment
            // screen disables the date row.
            realm.executeTransaction(r -> SessionManager.getRetailerSettings(r).setNotAllowModifyCashFlowDate(true));
        }
        assertFalse(start(2).mLnDate.isEnabled());
    }

    @Test
    public void anotherCustomerPickedReloadsAndTheSameOneIsRefused() {
        PaymentCreateActivity activity = open(2);
        // Picking the customer already shown is refused with a toast, and nothing is reloaded.
        tap(activity.findViewById(R.id.mRlCustomer));
        SaleFirstActivityTest.pick(activity, "Trần Thị Bình");
        assertEquals(app.getString(R.string.error_have_customer), ShadowToast.getTextOfLatestToast());

        activity.mEdtNote.setText("ghi chú");
        tap(activity.findViewById(R.id.mRlCustomer));
        // Picking another customer reloads that customer's invoices (none here) and clears what
        // was typed, including the note.
        SaleFirstActivityTest.pick(activity, "Nguyễn Văn An");
        waitFor(() -> activity.invoiceAdapter.getItemCount() == 0 && !activity.progressDialog.isShowing());
        assertEquals("Nguyễn Văn An", activity.mTvCustomerName.getText().toString());
        assertEquals("", activity.mEdtNote.getText().toString());
    }

    @Test
    public void anEndedSessionLeadsToTheLogin() throws Exception {
        PaymentCreateActivity activity = open(2);
        // Logging out through the API ends the server session while the screen still holds its
        // local state.
        api().logout().execute();
        activity.mEdtMoneyCustomer.setText("10000");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        // The failed post sends the user to LoginActivity with the invalid-session toast, and no
        // receipt is kept in Realm.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.err_msg_invalid_session)));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertNull(realm.where(PaymentReceiptOnline.class).findFirst());
        }
    }
}
