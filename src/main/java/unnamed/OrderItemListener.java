/*
 * Callbacks that a line row of an order under edit sends to its screen. They cover taps, quantity
 * steps and typed quantities, key actions in the quantity and price fields, and text and focus
 * changes. They also cover spinner picks, product and line changes, and list-wide events such as
 * clearing, data changes and refresh.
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

/** What a line of an order being edited asks of its screen (OrderDetailAdapter). */
public interface OrderItemListener {

    void onItemClick(View itemView, int position);

    void onIncreaseQuantity(int position);

    void onDecreaseQuantity(int position);

    /**
     * Carries the new quantity itself, unlike the increase and decrease steps, which pass only the
     * position.
     */
    void onQuantityChanged(int position, double quantity);

    void onAddChildProduct(int position);

    /**
     * Keyed by product id rather than by row position.
     */
    void clearPromotionsForProduct(long productId);

    /**
     * Returns a boolean so the row's editor-action handler can pass back whether the action was
     * handled; the price variant below works the same way.
     */
    boolean onQuantityEditorAction(EditText editText, int position, KeyEvent event, int actionId);

    boolean onPriceEditorAction(EditText editText, int position, KeyEvent event, int actionId);

    void onEditTextChanged(EditText editText, int position);

    void onEditTextFocusChanged(EditText editText, boolean hasFocus, int position);

    void onItemsCleared();

    void onUnitSpinnerSelected(View itemView, int position, SpinnerLastSelected spinner);

    void onSpinnerSelected(View itemView, int position, AppCompatSpinner spinner);

    void onProductSelected(InvoiceDetail invoiceDetail, Product product);

    void onInvoiceDetailChanged(Invoice invoice, InvoiceDetail detail);

    void onDataChanged();

    void onRefresh();
}
