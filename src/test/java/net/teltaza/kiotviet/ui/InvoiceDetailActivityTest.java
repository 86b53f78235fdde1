/*
 * Robolectric tests of the cart screen, `InvoiceDetailActivity`. Products are tapped on the sale
 * screen, and the cart is opened from its toolbar. The cart's list puts a customer row and a price
 * book row before the lines, so line index −2 is the customer row and −1 the price book row.
 * For-result screens such as the item and delivery editors are built and run by `runNext`, and
 * their results are fed back to the cart. The tests check totals on screen and on the invoice read
 * back from Realm.
 */
package net.teltaza.kiotviet.ui;

import static net.teltaza.kiotviet.ui.SaleFirstActivityTest.layOut;
import static net.teltaza.kiotviet.ui.SaleFirstActivityTest.pick;
import static net.teltaza.kiotviet.ui.SaleFirstActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import io.realm.Realm;
import unnamed.SessionManager;

public class InvoiceDetailActivityTest extends ShopTestCase {

    /** Signs in, puts the products on the sale screen and opens the cart from its toolbar action. */
    InvoiceDetailActivity openCart(String... products) {
        SaleFirstActivity sale = signIn();
        for (String product : products) tapRow(sale.mRvProducts, product);
        shadowOf(sale).clickMenuItem(R.id.action_cart);
        Intent intent = shadowOf(sale).getNextStartedActivity();
        InvoiceDetailActivity cart = Robolectric.buildActivity(InvoiceDetailActivity.class, intent).setup().get();
        // Laying out the list binds its rows, so their views can be found by position.
        layOut(cart.mRvInvoiceDetail);
        return cart;
    }

    /** The row of a line: the lines come after the customer and price book rows. */
    static View line(InvoiceDetailActivity cart, int index) {
        // Idling first lets pending updates reach the adapter, and the second layout binds any
        // changed rows before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        layOut(cart.mRvInvoiceDetail);
        return cart.mRvInvoiceDetail.findViewHolderForAdapterPosition(index + 2).itemView;
    }

    /** Runs the screen that the cart started for a result, as Android starts it, and gives the cart its result. */
    static Activity runNext(Activity caller, Consumer<Activity> use) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The screen's class is taken from the recorded intent, so the same helper runs the item
        // screen, the delivery screen or the promotion screen.
        Activity screen = Robolectric.buildActivity(SaleFirstActivityTest.classOf(started.intent), started.intent).setup().get();
        use.accept(screen);
        // The screen's result code and intent are delivered to the caller, as Android would on
        // return, then the looper runs what the caller does with them.
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Whether the newest screen started (the app's starts are kept in one list, newest last) is of the type. */
    static boolean lastStarted(Activity caller, Class<? extends Activity> type) {
        // Peeking leaves the entry in the list, so a `waitFor` can poll repeatedly and a later
        // `runNext` can still take it.
        ShadowActivity.IntentForResult last = shadowOf(caller).peekNextStartedActivityForResult();
        return last != null && type.getName().equals(last.intent.getComponent().getClassName());
    }

    static Invoice invoice(Realm realm) {
        // The tests read the cart's invoice as the first `Invoice` in Realm.
        return realm.where(Invoice.class).findFirst();
    }

    @Test
    public void theSaleScreensCartActionOpensItsInvoiceWithItsLines() {
        // Tapping the water twice adds to one line instead of making a second line.
        InvoiceDetailActivity cart = openCart("Nước suối 500ml", "Bánh mì sandwich", "Nước suối 500ml");

        // Four items: the customer and price book rows plus two lines.
        assertEquals(4, cart.adapter.getItemCount());
        // the newest line first
        assertEquals("Bánh mì sandwich", ((TextView) line(cart, 0).findViewById(R.id.tv_product_name)).getText().toString());
        assertEquals("2", ((EditText) line(cart, 1).findViewById(R.id.et_quantity)).getText().toString());
        assertEquals("3", cart.mTvQuantity.getText().toString());
        // 2 × 5,000 for the water plus 15,000 for the sandwich gives 25,000.
        assertEquals("25,000", cart.mTvTotal.getText().toString());
        assertEquals(cart.getString(R.string.invoice_title_invoice, cart.invoice.getLocalId()),
                cart.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aUnitsLineShowsTheUnitsFullName() {
        InvoiceDetailActivity cart = openCart("Nước ngọt lon 330ml", "Nước ngọt lon 330ml (thùng)");
        assertEquals("Nước ngọt lon 330ml (thùng)", ((TextView) line(cart, 0).findViewById(R.id.tv_product_name)).getText().toString());
        assertEquals("Nước ngọt lon 330ml", ((TextView) line(cart, 1).findViewById(R.id.tv_product_name)).getText().toString());
    }

    @Test
    public void plusMinusAndATypedQuantityChangeTheTotals() {
        InvoiceDetailActivity cart = openCart("Nước suối 500ml", "Bánh mì sandwich");

        tap(line(cart, 1).findViewById(R.id.btn_increase));
        tap(line(cart, 1).findViewById(R.id.btn_increase));
        // The sandwich starts at 1, and its decrease leaves it at 1, as the totals 4 (3 + 1) and 3
        // × 5,000 + 15,000 show.
        tap(line(cart, 0).findViewById(R.id.btn_decrease));
        assertEquals("4", cart.mTvQuantity.getText().toString());
        assertEquals(3 * 5000 + 15000 + "", cart.mTvTotal.getText().toString().replace(",", ""));

        ((EditText) line(cart, 0).findViewById(R.id.et_quantity)).setText("5");
        // A typed quantity is applied after the field settles, so the test waits for `ready`
        // before reading the totals.
        waitFor(() -> cart.ready);
        assertEquals("8", cart.mTvQuantity.getText().toString());
        try (Realm realm = Realm.getDefaultInstance()) {
            // 3 × 5,000 + 5 × 15,000 = 90,000 in the stored invoice.
            assertEquals(3 * 5000 + 5 * 15000, invoice(realm).getSubTotal(), 0);
        }
    }

    @Test
    public void anEmptyInvoiceIsRefused() {
        InvoiceDetailActivity cart = openCart("Kẹo bạc hà");
        tap(cart.findViewById(R.id.rl_delete));
        // Deleting all the lines leaves only the customer and price book rows.
        assertEquals(2, cart.adapter.getItemCount());

        tap(cart.findViewById(R.id.btn_invoice));
        assertEquals(cart.getString(R.string.err_msg_empty_invoice), ShadowToast.getTextOfLatestToast());
        // The refusal starts no screen.
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void theCustomerIsPickedThenRemoved() {
        InvoiceDetailActivity cart = openCart("Kẹo bạc hà");
        tap(line(cart, -2));
        // The first tap on the customer row opens a list, and the customer is picked from it.
        pick(cart, "Trần Thị Bình");
        assertEquals("Trần Thị Bình", ((TextView) line(cart, -2).findViewById(R.id.tv_customer_name)).getText().toString());

        tap(line(cart, -2));
        // With a customer set, tapping the row shows a popup with a delete choice instead of the
        // list.
        assertTrue(cart.customerPopup.isShowing());
        tap(cart.customerPopup.getContentView().findViewById(R.id.lnDeleteCustomer));
        try (Realm realm = Realm.getDefaultInstance()) {
            // Removing the customer sets the invoice's customer id to 0, and the row shows the
            // default customer name.
            assertEquals(0, invoice(realm).getCustomerId());
        }
        assertEquals(cart.getString(R.string.customer_default_name),
                ((TextView) line(cart, -2).findViewById(R.id.tv_customer_name)).getText().toString());
    }

    @Test
    public void thePriceBookRepricesTheLines() {
        InvoiceDetailActivity cart = openCart("Nước suối 500ml", "Bánh mì sandwich");
        tap(line(cart, -1));
        pick(cart, "Giá sỉ");
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(1, invoice(realm).getPriceBookId());
            // The price book reprices the water to 4,500 and leaves the sandwich at 15,000:
            // 19,500.
            assertEquals(4500 + 15000, invoice(realm).getSubTotal(), 0);
        }
        assertEquals("Giá sỉ", ((TextView) line(cart, -1)).getText().toString());
        // The stored totals change first, and the cart's total label updates only after the looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("19,500", cart.mTvTotal.getText().toString());
    }

    @Test
    public void aLineIsEditedInTheItemScreen() {
        InvoiceDetailActivity cart = openCart("Nước suối 500ml", "Bánh mì sandwich");
        tap(line(cart, 1));
        runNext(cart, item -> {
            ((EditText) item.findViewById(R.id.et_quantity)).setText("6");
            ((EditText) item.findViewById(R.id.et_discount)).setText("1000");
            tap(item.findViewById(R.id.btn_done));
        });
        // The quantity becomes 6 + 1 = 7. The total is 6 × (5,000 − 1,000) + 15,000 = 39,000, so
        // the discount applies to each unit.
        assertEquals("7", cart.mTvQuantity.getText().toString());
        assertEquals("39,000", cart.mTvTotal.getText().toString());
        assertEquals("6", ((EditText) line(cart, 1).findViewById(R.id.et_quantity)).getText().toString());
    }

    @Test
    public void theSaleChannelAndTheDeliveryAreSet() {
        InvoiceDetailActivity cart = openCart("Kẹo bạc hà");
        tap(cart.findViewById(R.id.l_sale_channel));
        // The channel picked is stored on the invoice as channel id 2.
        pick(cart, "Facebook");
        assertEquals("Facebook", cart.mTvNameProductInvoiceItem.getText().toString());

        tap(line(cart, -2).findViewById(R.id.tv_delivery));
        runNext(cart, delivery -> {
            // The delivery box is ticked before the receiver, phone and address are typed, and
            // `done` returns them to the cart.
            tap(delivery.findViewById(R.id.cb_delivery));
            ((EditText) delivery.findViewById(R.id.et_receiver)).setText("Chị Hoa");
            ((EditText) delivery.findViewById(R.id.et_contact_number)).setText("0909000111");
            ((EditText) delivery.findViewById(R.id.et_address)).setText("3 Pasteur");
            tap(delivery.findViewById(R.id.btn_done));
        });
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(2, invoice(realm).getSaleChannelId());
            assertEquals("3 Pasteur", invoice(realm).getDeliveryDetail().getAddress());
        }
        // After the delivery is set, the cart's `needPayFlag` is false.
        assertTrue(!cart.needPayFlag);
    }

    @Test
    public void aProductPromotionIsOfferedAndAppliedBeforeThePayStep() {
        InvoiceDetailActivity cart = openCart("Nước suối 500ml");
        try (Realm realm = Realm.getDefaultInstance()) {
            // Promotions are turned on in the retailer settings after the cart opened, and before
            // the quantity change that should qualify for one.
            realm.executeTransaction(r -> SessionManager.getRetailerSettings(r).setUsePromotion(true));
        }
        ((EditText) line(cart, 0).findViewById(R.id.et_quantity)).setText("10");
        waitFor(() -> cart.ready);

        tap(cart.findViewById(R.id.btn_invoice));
        // Pressing invoice with promotions on first starts the product promotion screen, not the
        // pay step.
        waitFor(() -> lastStarted(cart, ProductPromotionActivity.class));
        runNext(cart, promotions -> tap(promotions.findViewById(R.id.btn_done)));
        // the invoice's own promotions are asked for next, then the pay step opens
        waitFor(() -> lastStarted(cart, InvoicePayActivity.class));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(500, invoice(realm).getInvoiceDetails().get(0).getDiscount(), 0);
            // The applied promotion takes 500 off each of the ten units: 10 × (5,000 − 500) =
            // 45,000.
            assertEquals(10 * 4500, invoice(realm).getSubTotal(), 0);
        }
    }
}
