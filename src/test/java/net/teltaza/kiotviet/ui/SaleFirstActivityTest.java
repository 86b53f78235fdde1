/*
 * Drives the sale screen through Robolectric after ShopTestCase's signIn, checking what its
 * product list shows and what it writes to Realm. The static helpers lay a RecyclerView out so its
 * rows exist as child views, find a row by the text of its tv_product_name, and complete a picker
 * started for result by building that activity, clicking a ListView item and handing its result
 * back to the caller. Each test opens its own Realm in try-with-resources and reads the first
 * stored Invoice as the current sale. SearchProductActivityTest reuses tapRow.
 */
package net.teltaza.kiotviet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.model.AppConfig;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.postouch.ui.setting.view.SettingsTabletActivityTest;
import net.teltaza.kiotviet.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import unnamed.SessionManager;
import server.ShopServer;

public class SaleFirstActivityTest extends ShopTestCase {

    /**
     * Nothing draws under Robolectric, so the list has no child rows until it is measured and laid
     * out by hand. The 1000 by 10000 box is tall enough for all 13 products of these tests; a row
     * laid out below it would not be a child, and rowNames and tapRow would miss it.
     */
    static void layOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
    }

    /**
     * Lays the list out first, then reads the names of the rows currently bound as children, in
     * their on-screen order; an empty list gives an empty result.
     */
    static List<String> rowNames(RecyclerView list) {
        layOut(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_product_name)).getText().toString());
        }
        return names;
    }

    /**
     * Taps only the first row whose name equals the text exactly, and fails the test with an
     * AssertionError when no bound row has that name.
     */
    static void tapRow(RecyclerView list, String name) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_product_name)).getText().toString().equals(name)) {
                tap(row);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Opens the picker that the screen started, taps the row with the label and hands its result back. */
    static void pick(Activity caller, String label) {
        // Takes the next intent the caller started for result; the picker's class and extras both
        // come from it.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // setup() runs the picker through create, start and resume, so its list is filled before
        // it is searched.
        Activity picker = Robolectric.buildActivity(classOf(started.intent), started.intent).setup().get();
        ListView items = picker.findViewById(R.id.lv_items);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Matches on the start of the item's toString, so the first item whose text begins
            // with the label is picked.
            if (items.getAdapter().getItem(i).toString().startsWith(label)) {
                // No view is passed, and the position doubles as the id, so this works only with a
                // click listener that does not read the view.
                items.performItemClick(null, i, i);
                // Delivers the picker's result code and intent to the caller's onActivityResult,
                // matched to the intent it started.
                shadowOf(caller).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /**
     * Resolves the started activity's class from the intent's component name; a name that cannot
     * be loaded fails the test instead of throwing a checked exception.
     */
    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Invoice invoice(Realm realm) {
        return realm.where(Invoice.class).findFirst();
    }

    @Test
    public void searchAndCategoryNarrowTheProducts() {
        SaleFirstActivity activity = signIn();
        // With no search text and no category, every stored product is listed: 13 rows.
        assertEquals(13, rowNames(activity.mRvProducts).size());

        // Setting the text filters at once with no submit; the lowercase query matches names that
        // begin with a capital, so matching ignores case.
        activity.mEtToolSearch.setText("nước");
        assertEquals(List.of("Nước mắm 500ml", "Nước ngọt lon 330ml", "Nước ngọt lon 330ml (lốc)",
                "Nước ngọt lon 330ml (thùng)", "Nước suối 500ml", "Nước suối 500ml (thùng)"), rowNames(activity.mRvProducts));
        assertEquals(View.VISIBLE, activity.btnSearchClear.getVisibility());

        // A code typed in place of a name finds the single product that carries it.
        activity.mEtToolSearch.setText("8930000000080");
        assertEquals(List.of("Sữa tươi 1L"), rowNames(activity.mRvProducts));

        // The search is cleared first so the category filter is checked on its own; the category
        // picker is an activity started for result, completed by pick.
        tap(activity.btnSearchClear);
        tap(activity.mLnCategories);
        pick(activity, "Bánh kẹo");
        assertEquals(List.of("Bánh mì sandwich", "Kẹo bạc hà"), rowNames(activity.mRvProducts));

        // A query that matches nothing inside the chosen category shows both the empty view and
        // the no-product text.
        activity.mEtToolSearch.setText("xyz");
        assertEquals(View.VISIBLE, activity.mEmptyView.getVisibility());
        assertEquals(View.VISIBLE, activity.mTvNoProduct.getVisibility());
    }

    @Test
    public void aProductTappedAgainTakesANewLineWhenTheSettingsAddSeveral() {
        SaleFirstActivity activity = signIn();
        // Turns the add-multiple setting on, so each tap of the same product makes its own line
        // instead of raising one line's quantity.
        SettingsTabletActivityTest.toggle(AppConfig::getAddMultipleProduct, R.id.vAddMultipleProduct);
        tapRow(activity.mRvProducts, "Mì tôm chua cay");
        tapRow(activity.mRvProducts, "Mì tôm chua cay");
        try (Realm realm = Realm.getDefaultInstance()) {
            Invoice invoice = invoice(realm);
            assertEquals(2, invoice.getInvoiceDetails().size());
            // The second line holds a quantity of 1, and the invoice total quantity is 1 + 1 = 2.
            assertEquals(1, invoice.getInvoiceDetails().get(1).getQuantity(), 0);
            assertEquals(2, invoice.getQuantity(), 0);
        }
    }

    @Test
    public void aTapAndMultiSelectAddLinesToTheSaleInvoice() {
        SaleFirstActivity activity = signIn();
        // With the default setting these two taps stay on one line of quantity 2, unlike the test
        // above.
        tapRow(activity.mRvProducts, "Mì tôm chua cay");
        tapRow(activity.mRvProducts, "Mì tôm chua cay");

        // Checking the box shows the multi-select bar; taps then only mark products until Done
        // adds them together and hides the bar again.
        activity.mCbMultiSelect.setChecked(true);
        assertEquals(View.VISIBLE, activity.rootLayoutActionMultiSelect.getVisibility());
        tapRow(activity.mRvProducts, "Kẹo bạc hà");
        tapRow(activity.mRvProducts, "Sữa tươi 1L");
        tapRow(activity.mRvProducts, "Mì tôm chua cay");
        tap(activity.tvMultiSelectDone);

        assertEquals(View.GONE, activity.rootLayoutActionMultiSelect.getVisibility());
        try (Realm realm = Realm.getDefaultInstance()) {
            Invoice invoice = invoice(realm);
            assertEquals(1, realm.where(Invoice.class).count());
            assertEquals(3, invoice.getInvoiceDetails().size());
            InvoiceDetail noodles = invoice.getInvoiceDetails().where().equalTo("productCode", "SP000005").findFirst();
            // Noodles: 2 from the single taps plus 1 from the multi-select gives 3 on one line, so
            // lines added in multi-select merge into an existing line of the same product.
            assertEquals(3, noodles.getQuantity(), 0);
            assertEquals(5, invoice.getQuantity(), 0);
            // Three noodles at 4500 plus the candy at 12000 and the milk at 32000 give 57500 over
            // the quantity 3 + 1 + 1 = 5.
            assertEquals(3 * 4500 + 12000 + 32000, invoice.getSubTotal(), 0);
            assertEquals(1, invoice.getBranchId());
        }
    }

    @Test
    public void theCustomerAndThePriceBookArePickedForTheInvoice() {
        SaleFirstActivity activity = signIn();
        tapRow(activity.mRvProducts, "Nước suối 500ml");
        tapRow(activity.mRvProducts, "Bánh mì sandwich");

        // The customer and price book rows each start a picker for result, completed by pick.
        tap(activity.findViewById(R.id.l_customer));
        pick(activity, "Trần Thị Bình");
        assertEquals("Trần Thị Bình", activity.mTvCustomerType.getText().toString());

        tap(activity.findViewById(R.id.l_pricebook));
        pick(activity, "Giá sỉ");
        assertEquals("Giá sỉ", activity.mTvPriceBook.getText().toString());

        try (Realm realm = Realm.getDefaultInstance()) {
            Invoice invoice = invoice(realm);
            assertEquals(2, invoice.getCustomerId());
            assertEquals(1, invoice.getPriceBookId());
            // the water has a wholesale price, the bread keeps its base price
            assertEquals(4500 + 15000, invoice.getSubTotal(), 0);
        }

        // Choosing the default book, by its string resource label, restores base prices: the water
        // goes back from 4500 to 5000, so 20000 in all.
        tap(activity.findViewById(R.id.l_pricebook));
        pick(activity, activity.getString(R.string.price_book_default));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(5000 + 15000, invoice(realm).getSubTotal(), 0);
        }
        assertTrue(activity.mTvPriceBook.getText().toString().equals(activity.getString(R.string.price_book_default)));
    }

    @Test
    public void theGeneralPriceBookIsListedOnce() {
        SaleFirstActivity activity = signIn();
        tap(activity.findViewById(R.id.l_pricebook));
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        ListView items = Robolectric.buildActivity(PriceBooksActivity.class, started).setup().get().findViewById(R.id.lv_items);
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) labels.add(items.getAdapter().getItem(i));
        // Comparing the whole list catches a second default entry as well as a missing one.
        assertEquals(List.of(activity.getString(R.string.price_book_default), "Giá sỉ"), labels);
    }

    @Test
    public void aPullSyncsAgainAndAnEndedSessionLeadsToTheLogin() throws Exception {
        SaleFirstActivity activity = signIn();
        tapRow(activity.mRvProducts, "Kẹo bạc hà");

        // A new ShopServer on the same port keeps the app's address valid, while, as the toast
        // check below shows, the session the app holds is no longer accepted.
        server.stop();
        server = ShopServer.start(server.port());
        activity.syncBranchValue();
        // syncBranchValue only starts the sync; runStartedSync carries it through so the failure
        // is handled before the assertions.
        runStartedSync();

        assertEquals(activity.getString(R.string.err_msg_invalid_session), ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flag is tested with a mask because other flags may be set on the same intent.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The failure also stops the pull-to-refresh spinner.
        assertFalse(activity.mRefreshLayout.isRefreshing());
        try (Realm realm = Realm.getDefaultInstance()) {
            // the failed sync kept the stored products and the sale
            assertEquals(13, realm.where(Product.class).count());
            assertEquals(1, invoice(realm).getInvoiceDetails().size());
        }
    }

    @Test
    public void theDrawersLogOutEndsTheSession() {
        SaleFirstActivity activity = signIn();
        // Logout leads to the login screen with the task cleared and ends the session, yet keeps
        // the retailer code, and it empties the local Realm.
        tap(activity.findViewById(R.id.nav_logout));

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(SessionManager.isLoggedIn(app));
        assertEquals("shopdemo", SessionManager.getRetailerCode(app));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertTrue(realm.isEmpty());
        }
    }
}
