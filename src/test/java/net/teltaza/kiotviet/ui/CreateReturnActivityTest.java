package net.teltaza.kiotviet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.ShopTestCase;
import net.teltaza.kiotviet.io.model.RetailerSettings;
import net.teltaza.kiotviet.io.model.Return;
import net.teltaza.kiotviet.io.model.ReturnDetail;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.dialog.InvoiceListDialogFragment;
import net.teltaza.kiotviet.ui.dialog.InvoiceListDialogFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/** The return screen: an invoice picked in the sale screen's returns list, or a quick return. */
public class CreateReturnActivityTest extends ShopTestCase {

    /** The sale screen's returns action: the dialog of the branch's invoices, once its first page is in. */
    public static InvoiceListDialogFragment openReturns(SaleFirstActivity sale) {
        shadowOf(sale).clickMenuItem(R.id.action_returns);
        shadowOf(Looper.getMainLooper()).idle();
        InvoiceListDialogFragment dialog = (InvoiceListDialogFragment) sale.getSupportFragmentManager()
                .findFragmentByTag("InvoiceListDialogFragment");
        waitFor(() -> dialog.loadSucceeded);
        return dialog;
    }

    /** The return screen as the sale screen starts it, once it has built the return. */
    public static CreateReturnActivity open(Intent started) {
        assertEquals(CreateReturnActivity.class.getName(), started.getComponent().getClassName());
        CreateReturnActivity activity = Robolectric.buildActivity(CreateReturnActivity.class, started).setup().get();
        waitFor(() -> activity.isReturnLoaded);
        return activity;
    }

    static CreateReturnActivity openInvoice(long invoiceId) {
        return open(new Intent(RuntimeEnvironment.getApplication(), CreateReturnActivity.class)
                .putExtra("arg_invoice", invoiceId));
    }

    static List<String> lines(CreateReturnActivity activity) {
        List<String> lines = new ArrayList<>();
        for (ReturnDetail detail : activity.returnAdapter.items) {
            lines.add(detail.getProductName() + " " + detail.getQuantity() + "/" + detail.getQuantityTemp());
        }
        return lines;
    }

    /** Taps a button of the n-th return line. */
    static void tapLine(CreateReturnActivity activity, int line, int button) {
        RecyclerView list = activity.mRvInvoiceDetail;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        tap(list.getChildAt(line).findViewById(button));
    }

    static void setReturnLimit(boolean warn) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                RetailerSettings settings = r.where(RetailerSettings.class).findFirst();
                settings.setUseLimitTimeToReturn(true);
                settings.setNumberDayToReturn(7);
                settings.setWarningReturn(warn);
            });
        }
    }

    @Test
    public void theReturnsListPicksAnInvoiceAndItsReturnHoldsItsLines() {
        SaleFirstActivity sale = signIn();
        InvoiceListDialogFragment dialog = openReturns(sale);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < dialog.adapter.items.size(); i++) codes.add(dialog.adapter.items.get(i).getCode());
        assertEquals(List.of("HD000204", "HD000205"), codes);

        InvoiceListDialogFragmentTest.tapRow(dialog, "HD000204");
        CreateReturnActivity activity = open(shadowOf(sale).getNextStartedActivity());
        assertEquals(List.of("Nước suối 500ml 0.0/4.0", "Nước ngọt lon 330ml 0.0/2.0"), lines(activity));
        assertEquals("HD000204", activity.returnOrder.getInvoiceCode());
        assertEquals(2, activity.returnOrder.getCustomerId());
    }

    @Test
    public void aLineGoesDownToZeroAndUpToWhatWasSold() {
        signIn();
        CreateReturnActivity activity = openInvoice(204);
        tapLine(activity, 1, R.id.btn_decrease);
        assertEquals(0.0, activity.returnAdapter.items.get(1).getQuantity(), 0);
        for (int i = 0; i < 3; i++) tapLine(activity, 1, R.id.btn_increase);
        assertEquals(2.0, activity.returnAdapter.items.get(1).getQuantity(), 0);
        assertEquals(20000, activity.returnOrder.getSubTotal(), 0);
        tapLine(activity, 1, R.id.btn_decrease);
        assertEquals(1.0, activity.returnAdapter.items.get(1).getQuantity(), 0);
        assertEquals("10,000", activity.mTvTotal.getText().toString());
    }

    @Test
    public void anEmptyReturnIsRefusedAndOneWithALineGoesToThePayStep() {
        signIn();
        CreateReturnActivity activity = openInvoice(204);
        tap(activity.findViewById(R.id.bt_pay_return));
        assertEquals(activity.getString(R.string.err_msg_empty_return), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tapLine(activity, 0, R.id.btn_increase);
        tap(activity.findViewById(R.id.bt_pay_return));
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReturnPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(activity.returnOrder.getLocalId(), pay.getLongExtra("ARG_RETURN", 0));
        assertTrue(pay.getStringExtra("ARG_INVOICE").contains("HD000204"));
    }

    @Test
    public void aQuickReturnSyncsThenTakesTheProductsSearched() {
        SaleFirstActivity sale = signIn();
        tap(openReturns(sale).tvReturnQuick);
        Intent started = shadowOf(sale).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("arg_is_return_quick", false));
        CreateReturnActivity activity = Robolectric.buildActivity(CreateReturnActivity.class, started).setup().get();
        runStartedSync();
        waitFor(() -> activity.isReturnLoaded);

        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(3, search.getIntExtra("arg_request_search_type", 0));
        SearchProductActivity searchActivity = Robolectric.buildActivity(SearchProductActivity.class, search).setup().get();
        searchActivity.mEtToolSearch.setText("Nước ngọt");
        RecyclerView products = searchActivity.mRvProducts;
        products.measure(0, 0);
        products.layout(0, 0, 1000, 5000);
        tap(products.getChildAt(0));
        searchActivity.onBackPressed();
        shadowOf(activity).receiveResult(search, shadowOf(searchActivity).getResultCode(), shadowOf(searchActivity).getResultIntent());

        assertEquals(List.of("Nước ngọt lon 330ml 1.0/0.0"), lines(activity));
        assertEquals("10,000", activity.mTvTotal.getText().toString());
    }

    @Test
    public void anInvoiceWithPromotionsIsRefused() {
        SaleFirstActivity sale = signIn();
        InvoiceListDialogFragment dialog = openReturns(sale);
        InvoiceListDialogFragmentTest.tapRow(dialog, "HD000205");
        assertEquals(sale.getString(R.string.msg_do_not_return_promotion_invoice), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sale).getNextStartedActivity());
    }

    /** An invoice past the return limit: refused, or, when the setting only warns, returned once the cashier agrees. */
    @Test
    public void anInvoicePastTheReturnLimitIsRefusedOrWarnedBySetting() {
        SaleFirstActivity sale = signIn();
        InvoiceListDialogFragment dialog = openReturns(sale);
        dialog.mEtToolSearch.setText("HD000206");
        waitFor(() -> dialog.adapter.items.size() == 1);

        setReturnLimit(false);
        InvoiceListDialogFragmentTest.tapRow(dialog, "HD000206");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(sale.getString(R.string.scan_barcode_warning_time, "")));
        assertNull(shadowOf(sale).getNextStartedActivity());

        setReturnLimit(true);
        InvoiceListDialogFragmentTest.tapRow(dialog, "HD000206");
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        warning.getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(206, shadowOf(sale).getNextStartedActivity().getLongExtra("arg_invoice", 0));
    }

    @Test
    public void cancelAsksFirstAndLeavesNothingStored() {
        signIn();
        ActivityController<CreateReturnActivity> controller = Robolectric.buildActivity(CreateReturnActivity.class,
                new Intent(app, CreateReturnActivity.class).putExtra("arg_invoice", 204L)).setup();
        CreateReturnActivity activity = controller.get();
        waitFor(() -> activity.isReturnLoaded);
        activity.onBackPressed();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.title_cancel_create_return), confirm.builder.title.toString());
        assertFalse(activity.isFinishing());

        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(0, realm.where(Return.class).count());
            assertEquals(0, realm.where(ReturnDetail.class).count());
        }
    }
}
