/*
 * The hosting screen implements these callbacks for the cart rows: taps on items, edits, focus and
 * spinner changes on row fields, price book and product picks, quantity and discount changes,
 * batch or serial taps, extra lines for a product, and delivery.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;

import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.InvoiceDetail;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.ui.widget.SpinnerLastSelected;

/**
 * What the rows of the cart (InvoiceDetailAdapter) tell their screen; positions are adapter positions.
 */
public interface InvoiceDetailListener {
    void openInvoiceItem(View item, int position);

    void showCustomerPopup();

    boolean onEditorAction(EditText v, int actionId, KeyEvent event, int ime);

    boolean onKeyPressed(EditText v, int actionId, KeyEvent event, int ime);

    void onTextChanged(EditText v, int ime);

    void onSpinnerSelected(View v, int ime, SpinnerLastSelected spinnerLastSelected);

    void onSpinnerItemChanged(View v, int ime, AppCompatSpinner spinnerPoint);

    /**
     * Only the price book's id is passed, so the screen has to look the book up itself.
     */
    void onPriceBookSelected(long pbId);

    void onProductSelected(InvoiceDetail d, Product p);

    /**
     * The invoice is passed along with the changed line so the screen can refresh totals.
     */
    void onInvoiceDetailChanged(Invoice invoice, InvoiceDetail detail);

    void onItemClicked(View item, int position);

    void onFocusChanged(EditText v, boolean hasFocus, int ime);

    void onDiscountChanged(int p, double d);

    void onIncreaseQuantity(int position);

    void onDecreaseQuantity(int position);

    /**
     * The quantity is a double, so fractional quantities pass through unchanged.
     */
    void onQuantityChanged(int position, double quantity);

    void onBatchOrSerialClick(int position);

    void openPriceBooks();

    /**
     * The position names the row whose product gets another line.
     */
    void onAddProductChild(int position);

    void openDelivery();
}
