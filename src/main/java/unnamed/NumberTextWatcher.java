/*
 * Validates and reformats a number field after each edit. It strips the separators, accepts empty
 * or partly typed decimals, and marks unparsable or non-whole input with an error. Otherwise it
 * rewrites the text in formatted form, with the cursor at the end.
 */
package unnamed;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

/**
 * A number field: the text is shown with thousands separators (decimals only where isDecimal), and a text that is no
 * number gets an error.
 */
public final class NumberTextWatcher implements TextWatcher {

    private final Activity activity;
    private final EditText editText;
    public boolean isDecimal;

    public NumberTextWatcher(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = Util.removeThousandSeparator(editable.toString());
        // Empty text, or a decimal still being typed such as "12.", is treated as partial input:
        // any error is cleared and the text is left as typed.
        if (text.isEmpty() || (isDecimal && text.endsWith("."))) {
            editText.setError(null);
            return;
        }
        double number;
        try {
            number = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            editText.setError(activity.getString(R.string.err_input_price_invoice_detail));
            return;
        }
        // When isDecimal is false, "12.5" parses but is not whole, so it gets the same error as
        // non-numeric text.
        if (!isDecimal && number != Math.floor(number)) {
            editText.setError(activity.getString(R.string.err_input_price_invoice_detail));
            return;
        }
        editText.setError(null);
        String formatted = Util.formatNumber(number);
        // Decimal text with a point that ends in 0, such as "1.50", is left as typed instead of
        // being replaced by the formatted value.
        if (!formatted.equals(editable.toString()) && !(isDecimal && text.contains(".") && text.endsWith("0"))) {
            // The watcher is detached around setText so the rewrite does not re-enter
            // afterTextChanged.
            editText.removeTextChangedListener(this);
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            editText.addTextChangedListener(this);
        }
    }
}
