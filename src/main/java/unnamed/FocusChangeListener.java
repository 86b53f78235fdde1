package unnamed;

import android.view.View;
import android.widget.EditText;

import net.teltaza.kiotviet.ui.InvoiceDetailActivity;

/** A screen's focus watch: 2, the fee field of the cart's delivery dialog, all selected when it takes the focus. */
public class FocusChangeListener implements View.OnFocusChangeListener {
    private final Object target;
    private final int index;

    public FocusChangeListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (index) {
            case 2:
                ((InvoiceDetailActivity) target).feeFocused = hasFocus;
                if (hasFocus) ((EditText) v).selectAll();
                break;
            default:
        }
    }
}
