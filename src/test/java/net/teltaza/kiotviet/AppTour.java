/*
 * Drives the app from its launcher intent through login, sale, cart, payment, settings, product
 * screens, history, orders and a return, and saves a PNG of each screen under target/screenshots.
 * Robolectric only records the activities an app starts. So each step taps a view, reads the
 * intent from the starting activity's shadow, and starts that activity itself with start(). The
 * sale screen stays alive throughout, and its drawer, menu, long presses and dialogs lead to the
 * later screens. Where a screen loads from the server, waitFor idles the main looper until one of
 * the activity's fields shows the data has arrived.
 */
package net.teltaza.kiotviet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.CreateReturnActivity;
import net.teltaza.kiotviet.ui.CreateReturnActivityTest;
import net.teltaza.kiotviet.ui.EditOrderActivity;
import net.teltaza.kiotviet.ui.HistoryInvoiceActivity;
import net.teltaza.kiotviet.ui.AddProductActivity;
import net.teltaza.kiotviet.ui.ProductAttributesActivity;
import net.teltaza.kiotviet.ui.ProductPreviewActivity;
import net.teltaza.kiotviet.ui.PaymentCreateActivity;
import net.teltaza.kiotviet.ui.SaleFirstActivity;
import net.teltaza.kiotviet.ui.dialog.InvoiceListDialogFragment;
import net.teltaza.kiotviet.ui.dialog.InvoiceListDialogFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Runs the app from its launcher against the server stand-in, as a person would use it, and saves a PNG of each screen
 * it shows in target/screenshots, for a person to look at. Not part of the test suite: run it with
 *   mvn test -Dtest=AppTour
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppTour extends ShopTestCase {

    /**
     * Draws the decor view rather than the content view, so the toolbar and the window background
     * are in the picture.
     */
    static void save(Activity activity, String name) throws IOException {
        save(activity.getWindow().getDecorView(), name);
    }

    /**
     * Idles the main looper first so queued layout and posted updates get drawn; the bitmap takes
     * the view's current size, so a view not yet laid out has a width or height of 0 and
     * createBitmap throws.
     */
    static void save(View view, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Starts the activity an intent names, as Android does. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        // Only explicit intents work: the class name comes from the intent's component, asSubclass
        // rejects anything that is not an Activity, and setup() takes the activity through create,
        // start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    @Test
    public void tour() throws Exception {
        Activity login = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        save(login, "1-login");

        ((EditText) login.findViewById(R.id.edt_retailer)).setText("shopdemo");
        ((EditText) login.findViewById(R.id.edt_username)).setText("thungan");
        ((EditText) login.findViewById(R.id.edt_password)).setText("123456");
        tap(login.findViewById(R.id.btn_login));
        // runStartedSync runs the branch data sync that the login tap started, so the sale screen
        // opens after the sync, as it would on a device.
        runStartedSync();

        SaleFirstActivity sale = (SaleFirstActivity) start(shadowOf(login).getNextStartedActivity());
        save(sale, "2-sale");

        sale.mRvProducts.getChildAt(0).performClick();
        sale.mRvProducts.getChildAt(2).performClick();
        sale.mEtToolSearch.setText("nước");
        save(sale, "3-sale-search");

        tap(sale.findViewById(R.id.l_customer));
        Activity customers = start(shadowOf(sale).getNextStartedActivity());
        save(customers, "4-customers");

        // clickMenuItem calls the activity's options-item handling as if the cart action were
        // chosen from the toolbar.
        shadowOf(sale).clickMenuItem(R.id.action_cart);
        Activity cart = start(shadowOf(sale).getNextStartedActivity());
        save(cart, "cart");
        tap(cart.findViewById(R.id.btn_invoice));
        Activity pay = start(shadowOf(cart).getNextStartedActivity());
        ((EditText) pay.findViewById(R.id.et_customer_pay)).setText(((TextView) pay.findViewById(R.id.tv_need_pay)).getText());
        save(pay, "cart-pay");
        // paid in full: the sale is then in the history
        tap(pay.findViewById(R.id.btn_done));
        // waitFor keeps idling the looper until the pay screen finishes after the server's reply,
        // failing after 30 seconds; the history screen later relies on this sale.
        waitFor(pay::isFinishing);

        sale.drawerHelper.getDrawerLayout().openDrawer(GravityCompat.START, false);
        save(sale, "5-drawer");

        tap(sale.findViewById(R.id.nav_payment));
        PaymentCreateActivity payment = (PaymentCreateActivity) start(shadowOf(sale).getNextStartedActivity());
        waitFor(() -> payment.dataLoaded);
        tap(payment.findViewById(R.id.mRlCustomer));
        // The customer picker is never started; its intent is taken from the shadow and answered
        // at once with customer 2, as if that customer were chosen.
        Intent picker = shadowOf(payment).getNextStartedActivityForResult().intent;
        shadowOf(payment).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("arg_customer_id", 2L));
        // Three invoices listed and the progress dialog gone together mark that the load for
        // customer 2 is done.
        waitFor(() -> payment.invoiceAdapter.getItemCount() == 3 && !payment.progressDialog.isShowing());
        payment.mEdtMoneyCustomer.setText("70000");
        save(payment, "6-payment");

        // The drawer items are views of the sale activity, so what they start is read from the
        // sale's shadow.
        tap(sale.findViewById(R.id.nav_settings));
        Activity settings = start(shadowOf(sale).getNextStartedActivity());
        save(settings, "7-settings-general");
        tap(settings.findViewById(R.id.tvSettingPrinter));
        tap(settings.findViewById(R.id.vEnablePrinter));
        save(settings, "8-settings-printer");
        sale.drawerHelper.getDrawerLayout().closeDrawers();

        // a long press on a product: its edit form, the attribute chooser, its preview
        sale.mRvProducts.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the long-press list starts the edit form, and item 0 further down starts the
        // preview; performItemClick runs the list's click listener without a view.
        AddProductActivity form = (AddProductActivity) start(shadowOf(sale).getNextStartedActivity());
        waitFor(() -> !form.mRefreshLayout.isRefreshing());
        save(form, "9-product-form");
        tap(form.findViewById(R.id.ln_add_attributes));
        ProductAttributesActivity chooser = (ProductAttributesActivity) start(shadowOf(form).getNextStartedActivity());
        waitFor(() -> !chooser.refreshing);
        save(chooser, "10-attribute-chooser");
        sale.mRvProducts.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ProductPreviewActivity preview = (ProductPreviewActivity) start(shadowOf(sale).getNextStartedActivity());
        waitFor(() -> !preview.progressDialog.isShowing());
        save(preview, "11-product-preview");

        tap(sale.findViewById(R.id.nav_history));
        HistoryInvoiceActivity history = (HistoryInvoiceActivity) start(shadowOf(sale).getNextStartedActivity());
        save(history, "12-history");
        // A RecyclerView creates no child views until it is measured and laid out, so it is laid
        // out by hand at 1000 by 2000 pixels before getChildAt.
        history.mRvInvoices.measure(0, 0);
        history.mRvInvoices.layout(0, 0, 1000, 2000);
        if (history.invoiceAdapter.getItemCount() > 1) {
            // the newest document sold on this device
            tap(history.mRvInvoices.getChildAt(1));
            save(start(shadowOf(history).getNextStartedActivity()), "13-history-detail");
        }

        InvoiceListDialogFragment orders = InvoiceListDialogFragmentTest.openOrders(sale);
        // A dialog has its own window, so its decor view is saved rather than the activity's.
        save(orders.getDialog().getWindow().getDecorView(), "14-orders");
        InvoiceListDialogFragmentTest.tapRow(orders, "DH000501");
        // The order screen is started for a result, so its intent comes from
        // getNextStartedActivityForResult.
        EditOrderActivity order = (EditOrderActivity) start(shadowOf(sale).getNextStartedActivityForResult().intent);
        waitFor(() -> order.edited);
        save(order, "15-order");

        // a return: the invoices sold today, then the return of one with a line raised
        orders.dismiss();
        // Idling lets the dismissal finish before the returns dialog opens over the same activity.
        shadowOf(Looper.getMainLooper()).idle();
        // Adds HD100001 to the server's invoices sold today, so the returns list has that row to
        // tap.
        CreateReturnActivityTest.soldToday(server, "HD100001", false);
        InvoiceListDialogFragment returns = CreateReturnActivityTest.openReturns(sale);
        save(returns.getDialog().getWindow().getDecorView(), "16-returns");
        InvoiceListDialogFragmentTest.tapRow(returns, "HD100001");
        CreateReturnActivity invoiceReturn = (CreateReturnActivity) start(shadowOf(sale).getNextStartedActivity());
        waitFor(() -> invoiceReturn.isReturnLoaded);
        invoiceReturn.onIncreaseQuantity(0);
        invoiceReturn.onIncreaseQuantity(1);
        save(invoiceReturn, "17-return");
    }
}
