/*
 * Drives the product form through the app's own screens and checks the outcome on the test server
 * and in Realm. The helpers chain the flow: `open` builds whichever screen a caller last started
 * for a result, `giveBack` feeds that screen's result back to the caller, and `fill` and `save`
 * complete and submit a form. The tests cover new products, edits, units, attributes, same-type
 * copies, shelves, trademarks and images. They also cover what happens when the name is empty, the
 * code has a special character or the session has ended.
 */
package net.teltaza.kiotviet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import io.realm.Realm;
import server.ShopServer;
import unnamed.ApiClientFactory;

public class AddProductActivityTest extends ShopTestCase {

    /** Starts the screen that the caller started for a result last. */
    static <T extends Activity> T open(Activity caller, Class<T> type) {
        // Robolectric removes the intent from the caller's queue, so each call consumes one
        // started screen, and a second call for the same start fails.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // `setup()` runs the screen up to resumed and visible with the exact intent the caller
        // sent, which is what later lets `giveBack` match it.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the result of the screen to its caller. */
    static void giveBack(Activity caller, Activity screen) {
        // Robolectric finds the request code by the intent the caller started with, so this only
        // works for a screen built by `open` from that same intent.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static View row(RecyclerView list, int position) {
        // Robolectric performs no layout pass on its own; measuring and laying out into a
        // 1000×10000 box makes the RecyclerView bind its rows. A child index then equals the
        // adapter position only while the list sits at its top.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list.getChildAt(position);
    }

    /** The form for a new product, from the sale screen's add icon. */
    AddProductActivity newProductForm(SaleFirstActivity sale) {
        assertEquals(View.VISIBLE, sale.mIvAddProduct.getVisibility());
        tap(sale.mIvAddProduct);
        return open(sale, AddProductActivity.class);
    }

    /** The form of a listed product, from a long press on its row in the sale list and the edit entry. */
    AddProductActivity editForm(SaleFirstActivity sale, String name) {
        SaleFirstActivityTest.layOut(sale.mRvProducts);
        for (int i = 0; i < sale.mRvProducts.getChildCount(); i++) {
            View row = sale.mRvProducts.getChildAt(i);
            // Every row whose name matches gets a long press, so duplicate names would each open a
            // dialog; only the latest dialog is used next.
            if (((TextView) row.findViewById(R.id.tv_product_name)).getText().toString().equals(name)) {
                row.performLongClick();
            }
        }
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AddProductActivity form = open(sale, AddProductActivity.class);
        // The edit form loads the product while its refresh indicator is on, so the fields are
        // only read after it stops.
        waitFor(() -> !form.mRefreshLayout.isRefreshing());
        return form;
    }

    /** Name, category, price and the attribute Màu sắc with a value. */
    static void fill(AddProductActivity form, String name, String colour) {
        form.mEtProductName.setText(name);
        tap(form.findViewById(R.id.rl_cat));
        SaleFirstActivityTest.pick(form, "Đồ uống");
        form.mEtProductPrice.setText("25000");
        tap(form.findViewById(R.id.ln_add_attributes));
        ProductAttributesActivity chooser = open(form, ProductAttributesActivity.class);
        waitFor(() -> !chooser.refreshing);
        // Row 1 of the chooser is the attribute the tests later expect with id 2.
        tap(row(chooser.mRvProductAttr, 1));
        giveBack(form, chooser);
        ((EditText) row(form.mRvListAttribute, 0).findViewById(R.id.edt_attr_value)).setText(colour);
    }

    static void save(AddProductActivity form, int action) {
        shadowOf(form).clickMenuItem(action);
        // Saving runs in the background, so the helper returns only once the form is finishing.
        waitFor(form::isFinishing);
    }

    Product serverProduct(long id) throws Exception {
        // Reading the product straight from the test server checks what was actually sent,
        // independent of the app's local copy.
        return ApiClientFactory.createRetrofit(app, false).create(AppApi.class).getProductDetail(id).execute().body();
    }

    @Test
    public void aNewProductWithAUnitAndAnAttributeIsSavedAndSold() throws Exception {
        SaleFirstActivity sale = signIn();
        AddProductActivity form = newProductForm(sale);
        fill(form, "Trà sữa", "Đỏ");
        // The first tap comes before the base unit is entered; the second adds the unit row read
        // at position 0, here 4 glasses to a tray at 95000.
        tap(form.findViewById(R.id.ln_add_unit));
        form.mEtProductBaseUnit.setText("ly");
        tap(form.findViewById(R.id.ln_add_unit));
        View unit = row(form.mRvProductUnit, 0);
        ((EditText) unit.findViewById(R.id.edt_unit_name)).setText("khay");
        ((EditText) unit.findViewById(R.id.edt_unit_conversion)).setText("4");
        ((EditText) unit.findViewById(R.id.edt_unit_price)).setText("95000");

        save(form, R.id.action_save);
        giveBack(sale, form);

        // The form returns an array of ids for the sale; a single new product is element 0.
        long id = shadowOf(form).getResultIntent().getLongArrayExtra("arg_add_product_to_invoice")[0];
        Product sent = serverProduct(id);
        // The code field was left empty, so the code starting with "SP" is assigned on the server
        // side.
        assertTrue(sent.getCode().startsWith("SP"));
        assertEquals("ly", sent.getUnit());
        assertEquals(25000, sent.getBasePrice(), 0);
        assertEquals("khay", sent.getProductUnits().get(0).getUnit());
        assertEquals(95000, sent.getProductUnits().get(0).getBasePrice(), 0);
        assertEquals("Đỏ", sent.getProductAttributes().get(0).getValue());
        assertEquals(2, sent.getProductAttributes().get(0).getAttributeId());
        try (Realm realm = Realm.getDefaultInstance()) {
            Product stored = realm.where(Product.class).equalTo("id", id).findFirst();
            assertEquals("Kích thước", stored.getProductAttributes().get(0).getName());
            // The invoice holds the new product only because `giveBack` handed the form's result
            // to the sale screen.
            Invoice invoice = realm.where(Invoice.class).findFirst();
            assertEquals("Trà sữa", invoice.getInvoiceDetails().get(0).getProductName());
        }
    }

    @Test
    public void anExistingProductIsEdited() throws Exception {
        SaleFirstActivity sale = signIn();
        AddProductActivity form = editForm(sale, "Kẹo bạc hà");
        // The edit form shows the product's code, SP000004, which is why id 4 is queried after
        // saving.
        assertEquals("SP000004", form.mEtProductCode.getText().toString());
        form.mEtProductPrice.setText("13500");

        save(form, R.id.action_save);

        assertEquals(13500, serverProduct(4).getBasePrice(), 0);
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(13500, realm.where(Product.class).equalTo("id", 4L).findFirst().getBasePrice(), 0);
        }
    }

    @Test
    public void aProductWithAFurtherUnitIsSavedThenCopied() throws Exception {
        AddProductActivity form = newProductForm(signIn());
        fill(form, "Bia lon", "Xanh");
        tap(form.findViewById(R.id.ln_add_unit));
        form.mEtProductBaseUnit.setText("lon");
        tap(form.findViewById(R.id.ln_add_unit));
        View unit = row(form.mRvProductUnit, 0);
        ((EditText) unit.findViewById(R.id.edt_unit_name)).setText("thùng");
        ((EditText) unit.findViewById(R.id.edt_unit_conversion)).setText("24");
        ((EditText) unit.findViewById(R.id.edt_unit_price)).setText("280000");
        // Unlike plain save, this action keeps the form open, records the saved id in
        // `invoiceProductIds` and starts a copy form for a result.
        shadowOf(form).clickMenuItem(R.id.action_save_new_type);
        waitFor(() -> form.invoiceProductIds.size() == 1);
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(1, realm.where(Product.class).equalTo("id", form.invoiceProductIds.get(0)).findFirst()
                    .getProductUnits().size());
        }

        AddProductActivity copy = open(form, AddProductActivity.class);
        // The copy starts with the one extra unit of the saved product.
        assertEquals(1, copy.mRvProductUnit.getAdapter().getItemCount());
        ((EditText) row(copy.mRvListAttribute, 0).findViewById(R.id.edt_attr_value)).setText("Đen");
        save(copy, R.id.action_save);

        // The copy's result array holds the first product's id at index 0 and the copy's own id at
        // index 1.
        long id = shadowOf(copy).getResultIntent().getLongArrayExtra("arg_add_product_to_invoice")[1];
        assertEquals("thùng", serverProduct(id).getProductUnits().get(0).getUnit());
        assertEquals(1, serverProduct(id).getProductUnits().size());
    }

    @Test
    public void aRenamedProductShowsItsNewNameInTheSaleList() {
        SaleFirstActivity sale = signIn();
        AddProductActivity form = editForm(sale, "Kẹo bạc hà");
        form.mEtProductName.setText("Kẹo bạc hà không đường");

        save(form, R.id.action_save);
        // The sale list shows the new name only after the form's result reaches the sale screen.
        giveBack(sale, form);

        List<String> names = SaleFirstActivityTest.rowNames(sale.mRvProducts);
        assertTrue(names.contains("Kẹo bạc hà không đường"));
        assertFalse(names.contains("Kẹo bạc hà"));
    }

    @Test
    public void saveAndCopyOfTheSameType() throws Exception {
        AddProductActivity form = newProductForm(signIn());
        fill(form, "Áo thun", "Xanh");
        shadowOf(form).clickMenuItem(R.id.action_save_new_type);
        waitFor(() -> form.invoiceProductIds.size() == 1);

        AddProductActivity copy = open(form, AddProductActivity.class);
        assertTrue(copy.isSameTypeCopy);
        assertEquals("Áo thun", copy.mEtProductName.getText().toString());
        // A same-type copy keeps the name but clears the code, so the server assigns a new one.
        assertEquals("", copy.mEtProductCode.getText().toString());
        ((EditText) row(copy.mRvListAttribute, 0).findViewById(R.id.edt_attr_value)).setText("Vàng");
        save(copy, R.id.action_save);
        // Returning the copy's result to the first form makes that form finish as well, with both
        // ids.
        giveBack(form, copy);

        // the chain closes with both products for the sale
        assertTrue(form.isFinishing());
        long[] ids = shadowOf(form).getResultIntent().getLongArrayExtra("arg_add_product_to_invoice");
        assertEquals(2, ids.length);
        Product second = serverProduct(ids[1]);
        assertEquals("Vàng", second.getProductAttributes().get(0).getValue());
        // The copy is linked to the first product as its master.
        assertEquals(ids[0], second.getMasterProductId());
    }

    @Test
    public void aShelfAndATrademarkAreAddedChosenAndSaved() throws Exception {
        AddProductActivity form = newProductForm(signIn());
        fill(form, "Sữa chua", "Trắng");
        tap(form.mLnPosition);
        SelectProductPositionActivity shelves = open(form, SelectProductPositionActivity.class);
        // The test server offers two shelves at the start; the searched text then becomes a third
        // through the add action.
        waitFor(() -> shelves.positions.size() == 2);
        ((EditText) shelves.findViewById(R.id.edt_tool_search)).setText("Tủ mát");
        shadowOf(shelves).clickMenuItem(R.id.action_add);
        waitFor(() -> shelves.positions.size() == 3);
        shadowOf(shelves).clickMenuItem(R.id.action_done);
        giveBack(form, shelves);
        tap(form.mTvTrademark);
        TrademarksActivity trademarks = open(form, TrademarksActivity.class);
        ListView list = trademarks.findViewById(R.id.lv_items);
        // The trademark list is filled asynchronously with two entries; the first is picked, and
        // the server records it as trademark id 1.
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        giveBack(form, trademarks);
        assertEquals("Vinamilk", form.mTvTrademark.getText().toString());

        save(form, R.id.action_save);

        Product sent = serverProduct(shadowOf(form).getResultIntent().getLongArrayExtra("arg_add_product_to_invoice")[0]);
        assertEquals("Tủ mát", sent.getProductShelves().get(0).getName());
        assertEquals(1, sent.getTrademarkId());
    }

    @Test
    public void anEmptyNameIsRefused() {
        AddProductActivity form = newProductForm(signIn());
        shadowOf(form).clickMenuItem(R.id.action_save);

        assertEquals(form.getString(R.string.err_input_product_name), ShadowToast.getTextOfLatestToast());
        // A null `saveCall` shows that no request was made when the name check failed.
        assertTrue(!form.isFinishing() && form.saveCall == null);
    }

    @Test
    public void aSpecialCharacterInTheCodeIsWarned() {
        AddProductActivity form = newProductForm(signIn());
        fill(form, "Bánh quy", "Nâu");
        // The hyphen is the character that raises the warning dialog instead of a save request.
        form.mEtProductCode.setText("BQ-01");
        shadowOf(form).clickMenuItem(R.id.action_save);

        assertTrue(form.specialCharDialog.isShowing());
        assertTrue(form.saveCall == null);
    }

    @Test
    public void anImageIsPickedCroppedAndUploaded() throws Exception {
        // Granting the camera permission lets the add-image tap reach the picker without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AddProductActivity form = newProductForm(signIn());
        tap(row(form.mRvProductImage, 0).findViewById(R.id.tv_add_image));
        // The 40×30 PNG is written before the picker's result is delivered, so the crop screen has
        // a real image to decode.
        File picked = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        CropPhotoActivity crop = open(form, CropPhotoActivity.class);
        shadowOf(crop).clickMenuItem(R.id.action_crop);
        giveBack(form, crop);
        // After the crop the image list has two entries, the cropped picture plus one other.
        assertEquals(2, form.images.size());

        fill(form, "Nón lá", "Trắng");
        save(form, R.id.action_save);

        long id = shadowOf(form).getResultIntent().getLongArrayExtra("arg_add_product_to_invoice")[0];
        String url = serverProduct(id).getListImage().get(0).getImage();
        // The upload URL points into the test server's files path, and the same URL is stored on
        // the local product.
        assertTrue(url.startsWith(server.url() + "files/"));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(url, realm.where(Product.class).equalTo("id", id).findFirst().getImages().get(0));
        }
        // the server serves the uploaded file
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void anEndedSessionLeadsToTheLogin() throws Exception {
        AddProductActivity form = newProductForm(signIn());
        fill(form, "Cà phê", "Đen");
        // A new server on the same port stays reachable at the app's saved address, while the test
        // expects the earlier sign-in to be refused there.
        server.stop();
        server = ShopServer.start(server.port());
        shadowOf(form).clickMenuItem(R.id.action_save);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(form.getString(R.string.err_msg_invalid_session), ShadowToast.getTextOfLatestToast());
        Intent next;
        // Started screens are drained until the login screen appears; if none is left,
        // `getNextStartedActivity` returns null and the loop fails with a NullPointerException.
        do {
            next = shadowOf(form).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(LoginActivity.class.getName()));
        // The login screen must clear the task, so the user cannot go back to the form after the
        // session has ended.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
