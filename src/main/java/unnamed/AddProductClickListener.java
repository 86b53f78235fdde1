/*
 * Sends a click to the handler of the screen chosen by the index given at construction, casting
 * the target to that screen.
 */
package unnamed;

import android.view.View;

import net.teltaza.kiotviet.ui.InvoiceDetailActivity;

/** A screen's "add product" control: 19, the cart's, opens the product search. */
public class AddProductClickListener implements View.OnClickListener {
    private final Object target;
    private final int index;

    public AddProductClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Only index 19 is handled; any other index ignores the click.
        switch (index) {
            case 19:
                ((InvoiceDetailActivity) target).onSearchClick(v);
                break;
            default:
        }
    }
}
