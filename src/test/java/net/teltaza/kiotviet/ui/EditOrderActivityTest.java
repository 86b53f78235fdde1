/*
 * Robolectric tests of the order editing screen, using seed order 501 on the test shop server.
 * open() signs in, starts EditOrderActivity with arg_order_id and waits for its edited flag. The
 * screen edits a working copy in Realm, the OrderOnline with id -2, which workingCopy reads back.
 * child() and result() act as a pair: child records the next started-for-result intent in the
 * started field and builds that screen, and result hands the child's result back under that
 * intent. result must therefore follow its own child call, and tests that open a second child keep
 * the first IntentForResult in a local.
 */
package net.teltaza.kiotviet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.DialogAction;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.dialog.InvoiceListDialogFragmentTest;
import net.teltaza.kiotviet.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import io.realm.Realm;
import server.ShopServer;
import unnamed.ApiClientFactory;
import unnamed.SessionManager;

public class EditOrderActivityTest extends ShopTestCase {

    /** Signs in and opens an order of the seed for editing, as the list of orders does; waits until it is loaded. */
    EditOrderActivity open(long orderId) {
        // Signs in on every call, so a test can call open twice in a row.
        signIn();
        Intent intent = new Intent(app, EditOrderActivity.class).putExtra("arg_order_id", orderId);
        EditOrderActivity activity = Robolectric.buildActivity(EditOrderActivity.class, intent).setup().get();
        waitFor(() -> activity.edited);
        return activity;
    }

    /**
     * Overwritten by each child() call and read by result().
     */
    ShadowActivity.IntentForResult started;

    /** Starts the screen the order screen started, for the test to act on. */
    Activity child(Activity caller) {
        started = shadowOf(caller).getNextStartedActivityForResult();
        // The activity class comes from SaleFirstActivityTest.classOf, given the started intent.
        return Robolectric.buildActivity(SaleFirstActivityTest.classOf(started.intent), started.intent).setup().get();
    }

    /** Hands the started screen's result back to the order screen. */
    void result(Activity caller, Activity child) {
        // Uses the intent kept by the last child() call, so the child passed in must be the one
        // that call built.
        shadowOf(caller).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static OrderOnline workingCopy(Realm realm) {
        // The working copy is looked up by its fixed id in the Realm instance the caller holds
        // open, so it reads the latest committed state.
        return realm.where(OrderOnline.class).equalTo("id", -2L).findFirst();
    }

    @Test
    public void anOrderOpensAsAWorkingCopyWithItsLines() {
        EditOrderActivity activity = open(501);
        assertEquals("DH000501", activity.getTitle().toString());
        assertEquals(2, activity.orderDetailAdapter.getItemCount());
        try (Realm realm = Realm.getDefaultInstance()) {
            OrderOnline order = workingCopy(realm);
            assertEquals(2, order.getOrderDetailsTemp().size());
            assertEquals(21000, order.getSubTotalTemp(), 0);
            assertEquals(5, order.getTotalQuantityTemp(), 0);
        }
        assertEquals("Nguyễn Văn An", activity.mTvCustomerName.getText().toString());
        assertEquals("21,000", activity.mTvTotal.getText().toString());
        assertEquals(View.VISIBLE, activity.mRlWrapRoot.getVisibility());
    }

    @Test
    public void aDiscountIsTakenByAmountOrByPercentButNotOverAHundredPercent() {
        EditOrderActivity activity = open(501);
        tap(activity.findViewById(R.id.ll_discount));
        SwitchCompat byAmount = activity.discountDialog.getCustomView().findViewById(R.id.sw_discount);
        EditText value = activity.discountDialog.getCustomView().findViewById(R.id.et_value_discount_dialog);

        byAmount.setChecked(false);
        value.setText("150");
        assertFalse(activity.discountDialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        value.setText("10");
        tap(activity.discountDialog.getActionButton(DialogAction.POSITIVE));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(10, workingCopy(realm).getDiscountRatio(), 0);
        }
        assertEquals("10", activity.mEtPromo.getText().toString());

        tap(activity.findViewById(R.id.ll_discount));
        byAmount.setChecked(true);
        value.setText("3000");
        tap(activity.discountDialog.getActionButton(DialogAction.POSITIVE));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(3000, workingCopy(realm).getDiscount(), 0);
            assertEquals(0, workingCopy(realm).getDiscountRatio(), 0);
        }
        assertEquals("18,000", activity.mTvCustomerNeedPay.getText().toString());
        assertTrue(activity.editMode);
    }

    @Test
    public void aLineWeighsWhatItsProductWeighs() {
        signIn();
        try (Realm realm = Realm.getDefaultInstance()) {
            // The weight is set before the screen opens, so the working copy's line for product 1
            // is built with it.
            realm.executeTransaction(r -> r.where(Product.class).equalTo("id", 1L).findFirst().setWeight(250));
        }
        Intent intent = new Intent(app, EditOrderActivity.class).putExtra("arg_order_id", 501L);
        EditOrderActivity activity = Robolectric.buildActivity(EditOrderActivity.class, intent).setup().get();
        waitFor(() -> activity.edited);
        try (Realm realm = Realm.getDefaultInstance()) {
            OrderDetail water = workingCopy(realm).getOrderDetailsTemp().where().equalTo("productId", 1L).findFirst();
            assertEquals(250, water.getWeight(), 0);
        }
    }

    @Test
    public void aSurchargeIsAddedToTheOrder() {
        EditOrderActivity activity = open(501);
        activity.gotoSurchargePage();
        Activity surcharges = child(activity);
        ListView list = surcharges.findViewById(R.id.lv_surcharges);
        // The surcharge list fills in the background; its adapter is absent until then.
        waitFor(() -> list.getAdapter() != null);
        list.setItemChecked(1, true);
        tap(surcharges.findViewById(R.id.bt_save));
        result(activity, surcharges);
        // 5% of 21,000
        assertEquals("1,050", activity.mTvSurcharge.getText().toString());
        assertEquals("22,050", activity.mTvCustomerNeedPay.getText().toString());
    }

    @Test
    public void theCustomerIsChangedAndThePriceBookApplied() {
        EditOrderActivity activity = open(501);
        activity.onClickCustomer(null);
        SaleFirstActivityTest.pick(activity, "Lê Hoàng Cường");
        assertEquals("Lê Hoàng Cường", activity.mTvCustomerName.getText().toString());

        tap(activity.findViewById(R.id.tv_price_book_layout));
        SaleFirstActivityTest.pick(activity, activity.getString(R.string.price_book_default));
        try (Realm realm = Realm.getDefaultInstance()) {
            OrderOnline order = workingCopy(realm);
            assertEquals(3, order.getCustomerId());
            assertEquals(0, order.getPriceBookId());
            // base prices: 2 x 5,000 and 3 x 4,500
            OrderDetail water = order.getOrderDetailsTemp().where().equalTo("productId", 1L).findFirst();
            assertEquals(5000, water.getPrice(), 0);
            assertEquals(23500, order.getSubTotalTemp(), 0);
        }
        assertTrue(activity.editMode);
    }

    @Test
    public void leavingWithChangesAsksFirst() {
        EditOrderActivity activity = open(501);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = open(501);
        tap(activity.mRvInvoiceDetail.getChildAt(0).findViewById(R.id.bt_increase));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(activity.cancelDialog.isShowing());
        tap(activity.cancelDialog.getActionButton(DialogAction.POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEndedSessionLeadsToTheLogin() throws Exception {
        signIn();
        // Restarting the server on the same port ends the signed-in session, so the screen's first
        // request fails.
        server.stop();
        server = ShopServer.start(server.port());
        Intent intent = new Intent(app, EditOrderActivity.class).putExtra("arg_order_id", 501L);
        EditOrderActivity activity = Robolectric.buildActivity(EditOrderActivity.class, intent).setup().get();
        // The login screen is started only after the failed request returns, hence the wait.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK set.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aQuantityChangedAndSavedReachesTheServersOrder() {
        EditOrderActivity activity = open(501);
        // Rows exist only after the list is laid out.
        SaleFirstActivityTest.layOut(activity.mRvInvoiceDetail);
        tap(activity.mRvInvoiceDetail.getChildAt(0).findViewById(R.id.bt_increase));
        assertTrue(activity.editMode);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        waitFor(() -> !activity.editMode);
        assertEquals(activity.getString(R.string.msg_update_order_done), ShadowToast.getTextOfLatestToast());
        try (Realm realm = Realm.getDefaultInstance()) {
            // the screen shows the order as the server saved it
            OrderOnline order = workingCopy(realm);
            assertEquals(3, order.getOrderDetailsTemp().where().equalTo("productId", 1L).findFirst().getQuantity(), 0);
            assertEquals(25500, order.getSubTotalTemp(), 0);
        }
    }

    @Test
    public void thePaidOrderBecomesAnInvoiceThatFinishesIt() throws Exception {
        EditOrderActivity activity = open(501);
        tap(activity.findViewById(R.id.bt_pay));
        InvoiceDetailActivity cart = (InvoiceDetailActivity) child(activity);
        // Kept because child(cart) overwrites started with the pay screen's intent.
        ShadowActivity.IntentForResult toCart = started;
        assertTrue(toCart.intent.getBooleanExtra("arg_from_order", false));
        tap(cart.findViewById(R.id.btn_invoice));
        InvoicePayActivity pay = (InvoicePayActivity) child(cart);
        tap(pay.mBtnDone);
        waitFor(pay::isFinishing);
        result(cart, pay);
        shadowOf(activity).receiveResult(toCart.intent, shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());
        assertEquals(activity.getString(R.string.msg_order_finish), ShadowToast.getTextOfLatestToast());
        // Reads the order back from the server with a synchronous Retrofit call.
        OrderOnline onServer = ApiClientFactory.createRetrofit(app, false).create(AppApi.class).getOrderOnLineDetail(501).execute().body();
        assertEquals(3, onServer.getStatus());
    }

    @Test
    public void payingAgainReplacesTheInvoiceMadeBefore() {
        EditOrderActivity activity = open(501);
        tap(activity.findViewById(R.id.bt_pay));
        tap(activity.findViewById(R.id.bt_pay));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(1, realm.where(Invoice.class).equalTo("orderId", 501L).count());
        }
    }

    @Test
    public void theOrderIsPrinted() {
        EditOrderActivity activity = open(501);
        shadowOf(activity).clickMenuItem(R.id.action_print);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent print = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrintBillActivity.class.getName(), print.getComponent().getClassName());
        // The print screen receives print type 1 and bill text that holds the order code.
        assertEquals(1, print.getIntExtra("arg_print_type", 0));
        assertTrue(print.getStringExtra("arg_bill_content").contains("DH000501"));
    }

    @Test
    public void anOrderMadeAtTheCartsOrderButtonOpensAndIsEdited() throws Exception {
        SaleFirstActivity sale = signIn();
        SaleFirstActivityTest.tapRow(sale.mRvProducts, "Nước mắm 500ml");
        SaleFirstActivityTest.tapRow(sale.mRvProducts, "Nước mắm 500ml");
        SaleFirstActivityTest.tapRow(sale.mRvProducts, "Mì tôm chua cay");
        shadowOf(sale).clickMenuItem(R.id.action_cart);
        InvoiceDetailActivity cart = Robolectric.buildActivity(InvoiceDetailActivity.class,
                shadowOf(sale).getNextStartedActivity()).setup().get();
        tap(cart.findViewById(R.id.btn_order));
        InvoicePayActivity pay = (InvoicePayActivity) Robolectric.buildActivity(InvoicePayActivity.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        pay.mEtCustomerPay.setText("0");
        tap(pay.mBtnDone);
        waitFor(pay::isFinishing);
        OrderOnline made;
        try (Realm realm = Realm.getDefaultInstance()) {
            // copyFromRealm detaches the order, so its code and id stay readable after the Realm
            // instance closes.
            made = realm.copyFromRealm(realm.where(OrderOnline.class).findFirst());
        }

        InvoiceListDialogFragmentTest.tapRow(InvoiceListDialogFragmentTest.openOrders(sale), made.getCode());
        Intent edit = shadowOf(sale).getNextStartedActivityForResult().intent;
        EditOrderActivity activity = Robolectric.buildActivity(EditOrderActivity.class, edit).setup().get();
        // its sale channel is the general one, which the phone does not keep: the branch data is synced first
        runStartedSync();
        waitFor(() -> activity.edited);
        assertEquals(made.getCode(), activity.getTitle().toString());
        SaleFirstActivityTest.layOut(activity.mRvInvoiceDetail);
        // each line on its own row, named, with its quantity and price
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < activity.mRvInvoiceDetail.getChildCount(); i++) {
            View row = activity.mRvInvoiceDetail.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_product_name)).getText() + " x"
                    + ((EditText) row.findViewById(R.id.et_quantity)).getText() + " @"
                    + ((TextView) row.findViewById(R.id.tv_product_price)).getText());
        }
        assertEquals(Set.of("Nước mắm 500ml x2 @38,000", "Mì tôm chua cay x1 @4,500"), rows);
        tap(activity.mRvInvoiceDetail.getChildAt(0).findViewById(R.id.bt_increase));
        shadowOf(activity).clickMenuItem(R.id.action_save);
        waitFor(() -> !activity.editMode);
        OrderOnline onServer = ApiClientFactory.createRetrofit(app, false).create(AppApi.class)
                .getOrderOnLineDetail(made.getId()).execute().body();
        assertEquals(2, onServer.getOrderDetails().size());
        // The quantities are summed because which line the server lists first is not fixed: 2 + 1
        // + 1 = 4.
        assertEquals(4, onServer.getOrderDetails().get(0).getQuantity() + onServer.getOrderDetails().get(1).getQuantity(), 0);
    }

    @Test
    public void aProductAddedThroughTheSearchIsPricedAtOnce() {
        EditOrderActivity activity = open(501);
        tap(activity.findViewById(R.id.ll_add_product));
        SearchProductActivity search = (SearchProductActivity) child(activity);
        search.mEtToolSearch.setText("sữa");
        SaleFirstActivityTest.tapRow(search.mRvProducts, "Sữa tươi 1L");
        search.onBackPressed();
        result(activity, search);
        // The line is priced in a posted step, so the looper is idled before reading.
        shadowOf(Looper.getMainLooper()).idle();
        try (Realm realm = Realm.getDefaultInstance()) {
            OrderDetail milk = workingCopy(realm).getOrderDetailsTemp().where().equalTo("productId", 8L).findFirst();
            // the wholesale book has no price for it: its base price
            assertEquals(32000, milk.getSellPrice(), 0);
            assertEquals(21000 + 32000, workingCopy(realm).getSubTotalTemp(), 0);
        }
        assertEquals("53,000", activity.mTvTotal.getText().toString());
    }

    @Test
    public void withPromotionsForOrdersOnAPaidOrdersOkFinishesIt() throws Exception {
        EditOrderActivity activity = open(501);
        activity.realm.executeTransaction(r -> SessionManager.getRetailerSettings(r).setUsePromotionForOrder(true));
        tap(activity.findViewById(R.id.bt_pay));
        InvoiceDetailActivity cart = (InvoiceDetailActivity) child(activity);
        ShadowActivity.IntentForResult toCart = started;
        // one less than ordered: the invoice leaves part of the order
        tap(InvoiceDetailActivityTest.line(cart, 0).findViewById(R.id.btn_decrease));
        tap(cart.findViewById(R.id.btn_invoice));
        InvoicePayActivity pay = (InvoicePayActivity) child(cart);
        tap(pay.mBtnDone);
        waitFor(pay::isFinishing);
        result(cart, pay);
        shadowOf(activity).receiveResult(toCart.intent, shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());
        assertTrue(activity.discardDialog.isShowing());
        tap(activity.discardDialog.getActionButton(DialogAction.POSITIVE));
        // Finishing goes through the server, so the test waits for the toast rather than checking
        // it at once.
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.msg_order_finish)));
        OrderOnline onServer = ApiClientFactory.createRetrofit(app, false).create(AppApi.class).getOrderOnLineDetail(501).execute().body();
        assertEquals(3, onServer.getStatus());
    }

    @Test
    public void aTypedQuantityChangesTheLineAndTheTotal() {
        EditOrderActivity activity = open(501);
        SaleFirstActivityTest.layOut(activity.mRvInvoiceDetail);
        View row = activity.mRvInvoiceDetail.getChildAt(0);
        OrderDetail line = activity.orderDetailAdapter.items.get(0);
        double before = line.getQuantity();
        ((EditText) row.findViewById(R.id.et_quantity)).setText("5");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, line.getQuantity(), 0);
        String amount = ((TextView) row.findViewById(R.id.tv_product_amount)).getText().toString();
        assertEquals(Util.formatMoney(5 * line.getSellPrice()), amount);
        assertEquals(Util.formatMoney(21000 + (5 - before) * line.getSellPrice()), activity.mTvTotal.getText().toString());
        assertTrue(activity.editMode);
    }

    @Test
    public void aCustomerWithNoGroupTakesNoGroupDiscount() {
        EditOrderActivity activity = open(501);
        activity.onClickCustomer(null);
        SaleFirstActivityTest.pick(activity, "Trần Thị Bình");
        try (Realm realm = Realm.getDefaultInstance()) {
            // her first group: 5%
            assertEquals(1, workingCopy(realm).getActiveCustomerGroupId());
            assertTrue(workingCopy(realm).getDiscount() > 0);
        }

        activity.onClickCustomer(null);
        SaleFirstActivityTest.pick(activity, "Lê Hoàng Cường");
        shadowOf(Looper.getMainLooper()).idle();
        try (Realm realm = Realm.getDefaultInstance()) {
            OrderOnline order = workingCopy(realm);
            assertEquals(0, order.getActiveCustomerGroupId());
            assertEquals(0, order.getDiscount(), 0);
            assertEquals(Util.formatMoney(order.getSubTotalTemp()), activity.mTvCustomerNeedPay.getText().toString());
        }
    }
}
