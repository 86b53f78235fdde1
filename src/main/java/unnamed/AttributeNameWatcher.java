/*
 * Keeps the positive button of the activity's add dialog in step with the name field after every
 * edit; the two earlier callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;

import net.teltaza.kiotviet.ui.ProductAttributesActivity;

/**
 * The add dialog of the attribute chooser saves only a name that is not blank.
 */
public final class AttributeNameWatcher implements TextWatcher {

    private final ProductAttributesActivity activity;
    private final EditText editText;

    public AttributeNameWatcher(ProductAttributesActivity activity, EditText editText) {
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
        // Reads the field rather than s and trims it, so typing only spaces keeps Save disabled;
        // for example, "  " has length 0 after trim.
        activity.addDialog.getActionButton(DialogAction.POSITIVE).setEnabled(editText.getText().toString().trim().length() > 0);
    }
}
