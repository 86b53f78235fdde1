package unnamed;

import android.view.View;

import net.teltaza.kiotviet.ui.AddProductActivity;

/**
 * A tap on the product form's add-image slot adds an image.
 */
public final class ImageItemListener implements ItemListener {

    private final AddProductActivity activity;

    public ImageItemListener(AddProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        activity.onClickAddImage(view);
    }
}
