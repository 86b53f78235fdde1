package unnamed;

import android.app.Activity;

/** A print question closed, by index: 3 the order screen is done with its invoice and closes. */
public final class RetryCallback implements Runnable {

    private final Object target;
    private final int index;

    public RetryCallback(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 3:
                ((Activity) target).setResult(Activity.RESULT_OK);
                ((Activity) target).finish();
                break;
            default:
        }
    }
}
