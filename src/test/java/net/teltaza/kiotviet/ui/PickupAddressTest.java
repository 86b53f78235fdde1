/*
 * The tests reach the pickup-address list through a real delivery on a newly sold invoice. The
 * result of the list, or of the add screen behind it, is handed back to DeliveryActivity, which
 * saves it as JSON on the invoice's delivery detail. openFromDelivery fills the shared fields
 * delivery and pickupIntent, which saveDeliveryWith then reads, so a test must call it first. The
 * server keeps the areas and ids of an added address, and a second list load returns them.
 */
package net.teltaza.kiotviet.ui;

import static net.teltaza.kiotviet.ui.SaleFirstActivityTest.invoice;
import static net.teltaza.kiotviet.ui.SaleFirstActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.model.AdministrativeArea;
import net.teltaza.kiotviet.io.model.PickupAddress;
import net.teltaza.kiotviet.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import io.realm.Realm;
import unnamed.ViewVisibilityHelper;

/**
 * The pickup address of a delivery: the delivery screen opens the list, which shows the branch's own address and the
 * server's, searches them, returns the one tapped or a new one added on the server.
 */
public class PickupAddressTest extends ShopTestCase {

    /**
     * Set by openFromDelivery; saveDeliveryWith passes the result back to this screen and saves
     * it.
     */
    DeliveryActivity delivery;
    /**
     * The intent the delivery started. receiveResult needs this same intent to match the result to
     * its request.
     */
    Intent pickupIntent;

    /** Signs in, sells a product and opens the invoice's delivery as the cart does, then its pickup-address row. */
    SelectPickupAddressActivity openFromDelivery() {
        SaleFirstActivity sale = signIn();
        // Tapping a product creates the working invoice whose local id the delivery screen is
        // opened with.
        tapRow(sale.mRvProducts, "Mì tôm chua cay");
        long invoiceId;
        try (Realm realm = Realm.getDefaultInstance()) {
            invoiceId = invoice(realm).getLocalId();
        }
        delivery = Robolectric.buildActivity(DeliveryActivity.class,
                new Intent(app, DeliveryActivity.class).putExtra("arg_invoice_id", invoiceId)).setup().get();
        tap(delivery.findViewById(R.id.tv_pickup_address));
        pickupIntent = shadowOf(delivery).getNextStartedActivity();
        SelectPickupAddressActivity list = Robolectric.buildActivity(SelectPickupAddressActivity.class, pickupIntent)
                .setup().get();
        // The list loads the server's addresses behind a progress dialog; the list is complete
        // only once the dialog is gone.
        waitFor(() -> !list.progressDialog.isShowing());
        return list;
    }

    /** Hands the screen's result back to the delivery, saves it and returns the stored pickup address. */
    PickupAddress saveDeliveryWith(Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        // Only an OK result carries an address, so any other code fails here before the delivery
        // is touched.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(delivery).receiveResult(pickupIntent, shadow.getResultCode(), shadow.getResultIntent());
        // The delivery is ticked and its receiver, phone and address are filled before done, so
        // that done saves a delivery detail for the read below.
        delivery.mCbDelivery.setChecked(true);
        delivery.mEtReceiver.setText("Chị Lan");
        delivery.mEtContactNumber.setText("0912000111");
        delivery.mEtAddress.setText("8 Nguyễn Huệ");
        tap(delivery.findViewById(R.id.btn_done));
        try (Realm realm = Realm.getDefaultInstance()) {
            // The chosen pickup address is stored as JSON on the invoice's delivery detail and
            // parsed back to compare its fields.
            return ViewVisibilityHelper.fromJson(invoice(realm).getDeliveryDetail().getBranchTakingAddressJson());
        }
    }

    @Test
    public void theListShowsTheBranchsAddressFirstThenTheServers() {
        SelectPickupAddressActivity list = openFromDelivery();
        assertEquals(2, list.addresses.size());
        assertEquals("12 Lê Lợi", list.addresses.get(0).getAddress());
        // The branch's own address leads the list and comes checked.
        assertTrue(list.addresses.get(0).isCheck());
        assertEquals("45 Hai Bà Trưng", list.addresses.get(1).getAddress());
        assertEquals(list.getString(R.string.total_pickup_address, "2"), list.tvCount.getText().toString());
    }

    @Test
    public void aSearchNarrowsTheListAndATapReturnsTheAddressShown() {
        SelectPickupAddressActivity list = openFromDelivery();
        // The query has no diacritics and still matches one address, so the filter compares
        // against unaccented text.
        list.edtToolSearch.setText("ben nghe");
        assertEquals(1, list.adapter.getItemCount());
        // Position 0 refers to the filtered list. The result is the server's address (id 501), not
        // the branch's, which sits first in the full list.
        list.onItemClick(null, 0);

        PickupAddress stored = saveDeliveryWith(list);
        assertEquals(501, stored.getId());
        assertTrue(((TextView) delivery.findViewById(R.id.tv_pickup_address)).getText().toString()
                .contains("45 Hai Bà Trưng"));
    }

    @Test
    public void aNewAddressWithItsAreasIsKeptByTheServerAndGivenToTheDelivery() throws Exception {
        SelectPickupAddressActivity list = openFromDelivery();
        shadowOf(list).clickMenuItem(R.id.action_add);
        Intent started = shadowOf(list).getNextStartedActivity();
        AddPickupAddressActivity add = Robolectric.buildActivity(AddPickupAddressActivity.class, started).setup().get();
        add.mEtAddress.setText("3 Hàng Bài");
        add.mEtContactNumber.setText("0243999888");
        // Province position 2 loads its districts; idling the main looper lets the selection
        // listener fill the district spinner before it is read.
        add.mSpProvince.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Quận Ba Đình", add.mSpDistrict.getItemAtPosition(1));
        add.mSpDistrict.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The ward at position 1 is the level-3 area with id 8, which Realm also holds with an
        // unaccented name.
        add.mSpWard.setSelection(1);
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals("phuong phuc xa", realm.where(AdministrativeArea.class).equalTo(AdministrativeArea.LEVEL, 3)
                    .equalTo(AdministrativeArea.ID, 8L).findFirst().getNameUnsign());
        }
        // Done posts the address to the server and finishes with it as the result only after the
        // post succeeds.
        tap(add.findViewById(R.id.btn_done));
        waitFor(add::isFinishing);

        // On receiving the added address, the list finishes at once and passes that address on as
        // its own result.
        shadowOf(list).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(list.isFinishing());
        PickupAddress stored = saveDeliveryWith(list);
        assertEquals("3 Hàng Bài", stored.getAddress());
        assertEquals("Phường Phúc Xá", stored.getWardName());
        // The location name joins the province and the district with " - ".
        assertEquals("Hà Nội - Quận Ba Đình", stored.getLocationName());

        // A fresh list, started without an intent, reloads from the server and now holds the new
        // address third, with the location and ward ids it was saved with.
        SelectPickupAddressActivity again = Robolectric.buildActivity(SelectPickupAddressActivity.class).setup().get();
        waitFor(() -> !again.progressDialog.isShowing());
        assertEquals(3, again.addresses.size());
        assertEquals(4, again.addresses.get(2).getLocationId());
        assertEquals(8, again.addresses.get(2).getWardId());
        // The recycler must be measured and laid out large enough that the third row exists before
        // getChildAt reads it.
        again.rvItems.measure(0, 0);
        again.rvItems.layout(0, 0, 1000, 10000);
        // A row reads as address, ward and location joined by commas, then " - " and the phone.
        assertEquals("3 Hàng Bài, Phường Phúc Xá, Hà Nội - Quận Ba Đình - 0243999888",
                ((TextView) again.rvItems.getChildAt(2).findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void aNewAddressWithoutAPhoneIsRefused() {
        SelectPickupAddressActivity list = openFromDelivery();
        shadowOf(list).clickMenuItem(R.id.action_add);
        AddPickupAddressActivity add = Robolectric.buildActivity(AddPickupAddressActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        add.mEtAddress.setText("3 Hàng Bài");
        // With no phone, done marks the phone field with an error and sends nothing: the screen
        // stays open and no progress dialog shows.
        tap(add.findViewById(R.id.btn_done));

        assertNotNull(add.mEtContactNumber.getError());
        assertFalse(add.isFinishing());
        assertFalse(add.progressDialog.isShowing());
    }
}
