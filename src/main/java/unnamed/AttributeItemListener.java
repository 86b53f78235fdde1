package unnamed;

import android.view.View;

import net.teltaza.kiotviet.ui.AddProductActivity;

/**
 * The product form's attribute rows: a tap on the attribute opens the chooser, the remove icon asks first.
 */
public final class AttributeItemListener implements ItemListener {

    private final AddProductActivity activity;

    public AttributeItemListener(AddProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        activity.openAttributeEditor(position);
    }

    @Override
    public void onItemChildClick(View view, int position) {
        activity.removeAttributePosition = position;
        activity.attributeRemoveDialog.show();
    }
}
