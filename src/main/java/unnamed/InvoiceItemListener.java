/*
 * Receives the callbacks of list rows on document and document-line screens. onItemClick is the
 * one abstract method; every other method has an empty default, and the two editor-action hooks
 * return false. An implementer therefore overrides only the events its screen uses. The nested
 * DetailListener lets an InvoiceItemListener stand where the cart's InvoiceDetailListener is
 * expected. It routes row taps, quantity steps, typed quantities and added child lines to the
 * wrapped listener and ignores the other callbacks.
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
 * Told of taps on the rows of a list of documents or of document lines; a screen of lines (the return's) also hears
 * their quantity buttons, typed quantities and added lines.
 */
public interface InvoiceItemListener {

    /**
     * Implementers must handle this. DetailListener sends three different adapter callbacks here,
     * and one of them passes a null view.
     */
    void onItemClick(View view, int position);

    /** A touch on a row that should close the keyboard. */
    default void onItemHideKeyboard(View view, int position) {
    }

    default void onIncreaseQuantity(int position) {
    }

    default void onDecreaseQuantity(int position) {
    }

    default void onQuantityChanged(int position, double quantity) {
    }

    default void onAddChildClick(int position) {
    }

    /**
     * Returning false reports the action as not handled, so a screen that ignores it leaves the
     * field's normal keyboard behaviour in place.
     */
    default boolean onQuantityEditorAction(EditText view, int position, KeyEvent event, int actionId) {
        return false;
    }

    default void onInvoiceClick(long serverInvoiceId) {
    }

    default void onInvoiceUpdated() {
    }

    default void onProductSelected(InvoiceDetail invoiceDetail, Product product) {
    }

    default void onItemLongClick(View view, int position) {
    }

    default void onPriceChanged(int position, double price) {
    }

    default void onRemoveItem(int position) {
    }

    default void onSpinnerClick(View view, int position, SpinnerLastSelected spinner) {
    }

    default void onEditFocusChanged(EditText view, boolean isFirst, int position) {
    }

    default void onChangePriceBook() {
    }

    default void onEditTextClick(EditText view, int position) {
    }

    default void onInvoiceDetailChanged(Invoice invoice, InvoiceDetail invoiceDetail) {
    }

    default void onListChanged() {
    }

    default boolean onPriceEditorAction(EditText mEdSellPrice, int position, KeyEvent event, int actionId) {
        return false;
    }

    default void onUnitSpinnerClick(View view, int position, AppCompatSpinner spinner) {
    }

    /** The cart's line adapter (InvoiceDetailAdapter) telling a line screen: its row taps, quantities and added lines. */
    final class DetailListener implements InvoiceDetailListener {
        /**
         * Every forwarded call goes to this listener, which is fixed at construction.
         */
        private final InvoiceItemListener listener;

        public DetailListener(InvoiceItemListener listener) {
            this.listener = listener;
        }

        @Override
        public void openInvoiceItem(View item, int position) {
            listener.onItemClick(item, position);
        }

        @Override
        public void onBatchOrSerialClick(int position) {
            // A tap on the batch or serial control reuses the row-tap callback with a null view,
            // so onItemClick must not assume a view when reached this way.
            listener.onItemClick(null, position);
        }

        @Override
        public void onIncreaseQuantity(int position) {
            listener.onIncreaseQuantity(position);
        }

        @Override
        public void onDecreaseQuantity(int position) {
            listener.onDecreaseQuantity(position);
        }

        @Override
        public void onQuantityChanged(int position, double quantity) {
            listener.onQuantityChanged(position, quantity);
        }

        @Override
        public void onAddProductChild(int position) {
            // The adapter's added-child event arrives here under the interface's name
            // onAddChildClick.
            listener.onAddChildClick(position);
        }

        /**
         * The cart-only callbacks from here down do nothing in this bridge. Of the rest, only
         * onItemClicked forwards.
         */
        @Override
        public void showCustomerPopup() {
        }

        @Override
        public boolean onEditorAction(EditText v, int actionId, KeyEvent event, int ime) {
            // Editor and key actions are not passed on to onQuantityEditorAction. Returning false
            // reports them as unhandled.
            return false;
        }

        @Override
        public boolean onKeyPressed(EditText v, int actionId, KeyEvent event, int ime) {
            return false;
        }

        @Override
        public void onTextChanged(EditText v, int ime) {
        }

        @Override
        public void onSpinnerSelected(View v, int ime, SpinnerLastSelected spinnerLastSelected) {
        }

        @Override
        public void onSpinnerItemChanged(View v, int ime, AppCompatSpinner spinnerPoint) {
        }

        @Override
        public void onPriceBookSelected(long pbId) {
        }

        @Override
        public void onProductSelected(InvoiceDetail d, Product p) {
        }

        @Override
        public void onInvoiceDetailChanged(Invoice invoice, InvoiceDetail detail) {
        }

        @Override
        public void onItemClicked(View item, int position) {
            listener.onItemClick(item, position);
        }

        @Override
        public void onFocusChanged(EditText v, boolean hasFocus, int ime) {
        }

        @Override
        public void onDiscountChanged(int p, double d) {
        }

        @Override
        public void openPriceBooks() {
        }

        @Override
        public void openDelivery() {
        }
    }
}
