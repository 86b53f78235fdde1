/*
 * Robolectric tests for choosing a product attribute from the add-product form. The first test
 * adds a new attribute through the chooser's dialog, checks that the server now lists it, takes it
 * back to the form, and then shows that picking it again for a second row is refused. The second
 * test marks an attribute stored only in Realm as selected and checks that the other attributes
 * can still be chosen.
 */
package net.teltaza.kiotviet.ui;

import static net.teltaza.kiotviet.ui.AddProductActivityTest.giveBack;
import static net.teltaza.kiotviet.ui.AddProductActivityTest.open;
import static net.teltaza.kiotviet.ui.AddProductActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.Attribute;
import net.teltaza.kiotviet.touch.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;
import unnamed.ApiClientFactory;

public class ProductAttributesActivityTest extends ShopTestCase {

    @Test
    public void anAttributeIsAddedAndChosenOnce() throws Exception {
        SaleFirstActivity sale = signIn();
        tap(sale.mIvAddProduct);
        AddProductActivity form = open(sale, AddProductActivity.class);
        tap(form.findViewById(R.id.ln_add_attributes));
        ProductAttributesActivity chooser = open(form, ProductAttributesActivity.class);
        // The chooser fetches the attributes from the server; the flag clears when the fetch ends.
        waitFor(() -> !chooser.refreshing);

        shadowOf(chooser).clickMenuItem(R.id.action_add);
        ((EditText) chooser.addDialog.getCustomView().findViewById(R.id.edt_add_attr)).setText("Chất liệu");
        // The positive button posts the typed name; the list grows to three once the server
        // answers.
        chooser.addDialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> chooser.attributes.size() == 3);
        assertEquals(3, ApiClientFactory.createRetrofit(app, false).create(AppApi.class).getProductAttributes().execute()
                .body().getData().size());

        // The new attribute is the third row, and tapping it picks it as the chooser's result.
        tap(row(chooser.mRvProductAttr, 2));
        giveBack(form, chooser);
        assertEquals("Chất liệu", ((TextView) row(form.mRvListAttribute, 0).findViewById(R.id.tv_attr_name)).getText().toString());
        try (Realm realm = Realm.getDefaultInstance()) {
            // The form's first row now holds the id Realm stored for the new name.
            assertEquals(form.attributes.get(0).getAttributeId(),
                    realm.where(Attribute.class).equalTo("name", "Chất liệu").findFirst().getId());
        }

        // the same attribute again, on a second row, is refused
        ((EditText) row(form.mRvListAttribute, 0).findViewById(R.id.edt_attr_value)).setText("Cotton");
        // The form has a second attribute row by now, which the next pick targets.
        tap(form.findViewById(R.id.ln_add_attributes));
        ProductAttributesActivity again = open(form, ProductAttributesActivity.class);
        waitFor(() -> !again.refreshing);
        tap(row(again.mRvProductAttr, 2));
        giveBack(form, again);
        // An attribute already used on another row is refused with a toast, and the second row
        // keeps attribute id 0.
        assertEquals(form.getString(R.string.err_choose_attr), ShadowToast.getTextOfLatestToast());
        assertEquals(0, form.attributes.get(1).getAttributeId());
    }

    @Test
    public void aChosenAttributeTheServerNoLongerHasLeavesTheOthersChoosable() {
        signIn();
        try (Realm realm = Realm.getDefaultInstance()) {
            // Id 99 exists only in Realm, not in the server's list the chooser loads.
            realm.executeTransaction(r -> r.createObject(Attribute.class, 99L).setName("Chất liệu"));
        }
        ProductAttributesActivity chooser = Robolectric.buildActivity(ProductAttributesActivity.class,
                new Intent(app, ProductAttributesActivity.class).putExtra("arg_selected_property", 99L)).setup().get();
        waitFor(() -> !chooser.refreshing);

        tap(row(chooser.mRvProductAttr, 0));
        // The chooser returns the tapped row's id, 1, because the missing selection blocks none of
        // the others.
        assertEquals(1, shadowOf(chooser).getResultIntent().getLongExtra("arg_selected_property", 0));
    }
}
