/*
 * Reformats the delivery fee field after each edit. It keeps only the digits, formats them as
 * money and writes the result back, and it marks the fee as edited so the update button saves it.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import net.teltaza.kiotviet.ui.InvoiceDetailActivity;
import net.teltaza.kiotviet.util.Util;

/** The fee typed in the cart's delivery dialog, shown with thousands separators. */
public class FeeWatcher implements TextWatcher {
    private final InvoiceDetailActivity activity;

    public FeeWatcher(InvoiceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.feeEdited = true;
        String digits = s.toString().replaceAll("[^0-9]", "");
        String formatted = digits.isEmpty() ? "" : Util.formatMoney(Double.parseDouble(digits));
        // If the text is already in its formatted form, nothing is rewritten, so the edit loop
        // ends there.
        if (!formatted.equals(s.toString())) {
            // The watcher is detached while the text is replaced, because setText would call
            // afterTextChanged again. The cursor goes to the end because the old position no
            // longer matches the new text.
            activity.etFee.removeTextChangedListener(this);
            activity.etFee.setText(formatted);
            activity.etFee.setSelection(formatted.length());
            activity.etFee.addTextChangedListener(this);
        }
    }
}
