/*
 * When run, puts the loading message on the form's progress dialog and then shows it; the form
 * must have created that dialog before this runs.
 */
package unnamed;

import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.AddProductActivity;

/**
 * Shows the product form's progress while it sends the product.
 */
public final class UploadProgressRunnable implements Runnable {

    private final AddProductActivity activity;

    public UploadProgressRunnable(AddProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressDialog.setMessage(activity.getString(R.string.loading_data));
        activity.progressDialog.show();
    }
}
