/*
 * Turns off a screen's swipe-refresh spinner when run; only the index picks the screen, and so the
 * class the target is cast to.
 */
package unnamed;

import net.teltaza.kiotviet.ui.ProductAttributesActivity;

/**
 * Stops a list's refresh spinner, by index: 13 the attribute chooser's.
 */
public final class StopRefreshRunnable implements Runnable {

    private final Object target;
    private final int index;

    public StopRefreshRunnable(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            // With 13 the target must be a ProductAttributesActivity, or the cast throws; any
            // other index does nothing.
            case 13:
                ((ProductAttributesActivity) target).mSwipeRefreshLayout.setRefreshing(false);
                break;
            default:
        }
    }
}
