/*
 * Opens the product search screen straight from an intent naming a stored document and a search
 * type, then checks the result the screen sets on leaving and the lines it saved to Realm. Type 0
 * is used with a sale invoice's localId after the sale screen made it; TYPE_ORDER with an
 * OrderOnline the test writes itself. Rows are tapped with SaleFirstActivityTest.tapRow, and the
 * add-product form is driven through AddProductActivityTest's helpers.
 */
package net.teltaza.kiotviet.ui;

import static net.teltaza.kiotviet.ui.SaleFirstActivityTest.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.realm.Realm;

public class SearchProductActivityTest extends ShopTestCase {

    /**
     * The same arg_invoice extra carries an order's id when type is TYPE_ORDER, as in the order
     * test below.
     */
    static SearchProductActivity open(long document, int type) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchProductActivity.class)
                .putExtra("arg_invoice", document)
                .putExtra("arg_request_search_type", type);
        return Robolectric.buildActivity(SearchProductActivity.class, intent).setup().get();
    }

    @Test
    public void aTappedProductJoinsTheInvoiceAndBackReportsTheChange() {
        SaleFirstActivity sale = signIn();
        tapRow(sale.mRvProducts, "Kẹo bạc hà");
        long localId;
        try (Realm realm = Realm.getDefaultInstance()) {
            // Only the long is kept: a managed Realm object cannot be read after its Realm is
            // closed.
            localId = realm.where(Invoice.class).findFirst().getLocalId();
        }

        SearchProductActivity search = open(localId, 0);
        search.mEtToolSearch.setText("sữa");
        tapRow(search.mRvProducts, "Sữa tươi 1L");
        // Leaving by the back icon after a change finishes with RESULT_OK, arg_change_item set and
        // an empty array of selected ids.
        tap(search.findViewById(net.teltaza.kiotviet.touch.R.id.img_tool_back));

        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertTrue(result.getBooleanExtra("arg_change_item", false));
        assertArrayEquals(new long[0], result.getLongArrayExtra("arg_item_selected"));
        try (Realm realm = Realm.getDefaultInstance()) {
            Invoice invoice = realm.where(Invoice.class).equalTo("localId", localId).findFirst();
            assertEquals(2, invoice.getInvoiceDetails().size());
            // The candy already on the sale at 12000 plus the milk at 32000.
            assertEquals(12000 + 32000, invoice.getSubTotal(), 0);
        }
    }

    @Test
    public void multiSelectDoneAddsOrderLinesAtTheOrdersPriceBook() {
        signIn();
        try (Realm realm = Realm.getDefaultInstance()) {
            // The order is created inside a transaction with primary key 7 and price book 1, so
            // the search screen can price its lines from that book.
            realm.executeTransaction(r -> r.createObject(OrderOnline.class, 7L).setPriceBookId(1));
        }

        SearchProductActivity search = open(7, SearchProductActivity.TYPE_ORDER);
        search.mCbMultiSelect.setChecked(true);
        tapRow(search.mRvProducts, "Nước suối 500ml");
        tapRow(search.mRvProducts, "Gạo ST25 túi 5kg");
        // Done in multi-select writes the marked products as the order's temporary lines and ends
        // with RESULT_OK.
        tap(search.findViewById(net.teltaza.kiotviet.touch.R.id.ln_multi_select_done));

        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        try (Realm realm = Realm.getDefaultInstance()) {
            OrderOnline order = realm.where(OrderOnline.class).equalTo("id", 7L).findFirst();
            assertEquals(2, order.getOrderDetailsTemp().size());
            OrderDetail water = order.getOrderDetailsTemp().where().equalTo("productCode", "SP000001").findFirst();
            // the wholesale book's price, where it has one
            assertEquals(4500, water.getPrice(), 0);
            // Each new line is stamped with the id of the order it was added to.
            assertEquals(7, water.getOrderId());
        }
    }

    @Test
    public void aProductSavedFromTheAddIconJoinsTheInvoice() {
        SaleFirstActivity sale = signIn();
        tapRow(sale.mRvProducts, "Kẹo bạc hà");
        long localId;
        try (Realm realm = Realm.getDefaultInstance()) {
            localId = realm.where(Invoice.class).findFirst().getLocalId();
        }

        SearchProductActivity search = open(localId, 0);
        assertEquals(View.VISIBLE, search.mIvAddProduct.getVisibility());
        tap(search.mIvAddProduct);
        // The add icon starts the product form for result; the helpers fill it, save it from the
        // menu and hand its result back to the search screen.
        AddProductActivity form = AddProductActivityTest.open(search, AddProductActivity.class);
        AddProductActivityTest.fill(form, "Trà sữa", "Đỏ");
        AddProductActivityTest.save(form, R.id.action_save);
        AddProductActivityTest.giveBack(search, form);
        // The system back, not the back icon, still gives RESULT_OK because a line was added.
        search.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        try (Realm realm = Realm.getDefaultInstance()) {
            Invoice invoice = realm.where(Invoice.class).equalTo("localId", localId).findFirst();
            assertEquals(2, invoice.getInvoiceDetails().size());
            assertEquals("Trà sữa", invoice.getInvoiceDetails().get(1).getProductName());
            // The candy's 12000 plus 25000 for the saved product.
            assertEquals(12000 + 25000, invoice.getSubTotal(), 0);
        }
    }

    @Test
    public void backWithoutAddingCancels() {
        signIn();
        // Nothing is added before back, so the screen reports RESULT_CANCELED.
        SearchProductActivity search = open(1, 0);
        search.onBackPressed();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
    }
}
