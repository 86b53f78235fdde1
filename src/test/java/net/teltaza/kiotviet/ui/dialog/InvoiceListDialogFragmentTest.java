/*
 * Checks the orders dialog the sale screen opens from its orders menu action: which order codes it
 * lists, how its search narrows them, and what a tap on a row does. openOrders clicks the menu
 * item, idles the main looper so the fragment transaction runs, finds the dialog by tag and waits
 * until its first load has succeeded; codes reads the adapter's items, and tapRow lays the list
 * out and matches rows by tv_code.
 */
package net.teltaza.kiotviet.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.model.InvoiceInterface;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.EditOrderActivity;
import net.teltaza.kiotviet.ui.SaleFirstActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class InvoiceListDialogFragmentTest extends ShopTestCase {

    /** The sale screen's orders action: the dialog of the branch's orders, once its first page is in. */
    public static InvoiceListDialogFragment openOrders(SaleFirstActivity sale) {
        shadowOf(sale).clickMenuItem(R.id.action_orders);
        // Without idling, the dialog's fragment transaction has not run and findFragmentByTag
        // would give null.
        shadowOf(Looper.getMainLooper()).idle();
        InvoiceListDialogFragment dialog = (InvoiceListDialogFragment) sale.getSupportFragmentManager()
                .findFragmentByTag("InvoiceListDialogFragment");
        // The first page arrives asynchronously, so the dialog is returned only once loadSucceeded
        // is true.
        waitFor(() -> dialog.loadSucceeded);
        return dialog;
    }

    public static List<String> codes(InvoiceListDialogFragment dialog) {
        List<String> codes = new ArrayList<>();
        for (InvoiceInterface invoice : dialog.adapter.items) codes.add(invoice.getCode());
        return codes;
    }

    /** Taps the list's row of a document. */
    public static void tapRow(InvoiceListDialogFragment dialog, String code) {
        RecyclerView list = dialog.mRcvItems;
        list.measure(0, 0);
        // Laid out by hand so the rows exist as children; only rows within the 5000-pixel height
        // can be tapped.
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_code)).getText().toString().equals(code)) {
                tap(row);
                return;
            }
        }
        throw new AssertionError("no row " + code);
    }

    @Test
    public void theDialogListsTheBranchsOrdersOfTheDayAndSearchesThem() {
        InvoiceListDialogFragment dialog = openOrders(signIn());
        assertEquals(List.of("DH000501", "DH000502"), codes(dialog));
        // The total count is formatted into the string resource as the text "2".
        assertEquals(dialog.getString(R.string.invoice_list_total_order, "2"), dialog.mTvTotalInvoice.getText().toString());

        dialog.mEtToolSearch.setText("bình");
        // Search results arrive asynchronously, so the test waits until one item is left.
        waitFor(() -> dialog.adapter.items.size() == 1);
        assertEquals(List.of("DH000502"), codes(dialog));

        // Clearing the search brings both orders back without a wait.
        dialog.mEtToolSearch.setText("");
        assertEquals(List.of("DH000501", "DH000502"), codes(dialog));
    }

    @Test
    public void anOrderOpensForEditingButNotADeliveringOneWithPromotions() {
        SaleFirstActivity sale = signIn();
        InvoiceListDialogFragment dialog = openOrders(sale);

        tapRow(dialog, "DH000502");
        // DH000502 is refused with a toast and no screen is started.
        assertEquals(dialog.getString(R.string.edit_order_msg_unsupported_promotion), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sale).getNextStartedActivity());

        tapRow(dialog, "DH000501");
        Intent edit = shadowOf(sale).getNextStartedActivityForResult().intent;
        assertEquals(EditOrderActivity.class.getName(), edit.getComponent().getClassName());
        // DH000501 opens the edit screen for result with its numeric id 501 as arg_order_id.
        assertEquals(501, edit.getLongExtra("arg_order_id", 0));
    }
}
