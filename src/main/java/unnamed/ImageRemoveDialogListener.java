package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.teltaza.kiotviet.ui.AddProductActivity;

/**
 * Removes the image the product form asked about; the add-image slot comes back when it was gone.
 */
public final class ImageRemoveDialogListener implements MaterialDialog.SingleButtonCallback {

    private final AddProductActivity activity;

    public ImageRemoveDialogListener(AddProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        activity.images.remove(activity.removeImagePosition);
        if (!activity.images.contains(null)) activity.images.add(null);
        activity.imageAdapter.notifyDataSetChanged();
    }
}
