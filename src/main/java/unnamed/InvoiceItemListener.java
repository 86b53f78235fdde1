package unnamed;

import android.view.View;

/**
 * Told of taps on the rows of a list of documents or of document lines.
 */
public interface InvoiceItemListener {

    void onItemClick(View view, int position);

    /** A touch on a row that should close the keyboard. */
    default void onItemHideKeyboard(View view, int position) {
    }
}
