package unnamed;

import android.app.Activity;

/** A print question closed, by index: 1 the order screen is done with its invoice and closes. */
public final class FinishOnDismissCallback implements Runnable {

    private final Object target;
    private final int index;

    public FinishOnDismissCallback(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 1:
                ((Activity) target).setResult(Activity.RESULT_OK);
                ((Activity) target).finish();
                break;
            default:
        }
    }
}
