/*
 * Copies the text of an attribute row's edit field into the form's attribute at the same position,
 * and flags it as a typing error when empty.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import net.teltaza.kiotviet.io.model.ProductAttribute;
import net.teltaza.kiotviet.ui.AddProductActivity;

/**
 * The value typed in an attribute row of the product form goes to that attribute.
 */
public final class AttributeChangeItemListener implements ItemListener {

    private final AddProductActivity activity;

    public AttributeChangeItemListener(AddProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onItemSelected(View view, int position, boolean isChecked) {
        ProductAttribute attribute = activity.attributes.get(position);
        // The view must be the row's EditText. The value is trimmed, so input of only spaces
        // counts as empty and sets the error flag.
        String value = ((EditText) view).getText().toString().trim();
        attribute.setValue(value);
        attribute.setErrorTyping(TextUtils.isEmpty(value));
    }
}
