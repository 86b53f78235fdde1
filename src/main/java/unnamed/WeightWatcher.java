/*
 * Mirrors an edit text into its activity: after each change it sets weightEdited and stores the
 * parsed weight in weightValue.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import net.teltaza.kiotviet.ui.InvoiceDetailActivity;

/** The weight typed in the cart's delivery dialog. */
public class WeightWatcher implements TextWatcher {
    private final InvoiceDetailActivity activity;
    private final EditText editText;

    public WeightWatcher(Context context, InvoiceDetailActivity activity, EditText editText) {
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
    public void afterTextChanged(Editable s) {
        activity.weightEdited = true;
        try {
            // Empty text, or text such as "1,5", makes parseDouble throw, so weightValue drops to
            // 0 while weightEdited still turns true.
            activity.weightValue = Double.parseDouble(editText.getText().toString());
        } catch (NumberFormatException e) {
            activity.weightValue = 0;
        }
    }
}
