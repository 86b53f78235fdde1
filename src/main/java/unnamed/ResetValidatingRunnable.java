package unnamed;

import net.teltaza.kiotviet.ui.AddProductActivity;

/**
 * Takes save taps on the product form again.
 */
public final class ResetValidatingRunnable implements Runnable {

    private final AddProductActivity activity;

    public ResetValidatingRunnable(AddProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.isValidating = false;
    }
}
