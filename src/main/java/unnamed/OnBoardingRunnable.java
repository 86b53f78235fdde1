/*
 * Runs later on a screen and acts by the index fixed at construction. Only index 7 does anything:
 * it casts the target to the cart screen and shows a long toast. Any other index does nothing.
 */
package unnamed;

import android.widget.Toast;

import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.InvoiceDetailActivity;

/** Shows a screen's one-time hint: 7, the cart's search bar adds products. */
public class OnBoardingRunnable implements Runnable {
    private final Object target;
    private final int index;

    public OnBoardingRunnable(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 7: {
                InvoiceDetailActivity activity = (InvoiceDetailActivity) target;
                // The task can run after the screen has begun closing, and then no toast is shown.
                if (activity.isFinishing()) return;
                Toast.makeText(activity, R.string.onboarding_search_products, Toast.LENGTH_LONG).show();
                break;
            }
            default:
        }
    }
}
