package unnamed;

import android.view.View;

import net.teltaza.kiotviet.ui.AddProductActivity;

/**
 * The remove icon of an image of the product form asks first.
 */
public final class ImageRemoveItemListener implements ItemListener {

    private final AddProductActivity activity;

    public ImageRemoveItemListener(AddProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        activity.removeImagePosition = position;
        activity.imageRemoveDialog.show();
    }
}
