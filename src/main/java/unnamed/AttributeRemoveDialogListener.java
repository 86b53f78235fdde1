package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.ui.AddProductActivity;

/**
 * Removes the attribute the product form asked about; with none left, the same-type save leaves the menu.
 */
public final class AttributeRemoveDialogListener implements MaterialDialog.SingleButtonCallback {

    private final AddProductActivity activity;

    public AttributeRemoveDialogListener(AddProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        activity.attributes.remove(activity.removeAttributePosition);
        activity.attributeAdapter.notifyDataSetChanged();
        if (activity.attributes.isEmpty()) {
            activity.showAttributeMenu = false;
            activity.supportInvalidateOptionsMenu();
        }
    }
}
