package unnamed;

import android.view.View;
import android.widget.EditText;

/** A screen's focus watch: 5, the value of the order's discount dialog, all selected when it takes the focus. */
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
            case 5:
                if (hasFocus) ((EditText) v).selectAll();
                break;
            default:
        }
    }
}
