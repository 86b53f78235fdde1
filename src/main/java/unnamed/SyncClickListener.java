package unnamed;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

/**
 * The action view of a menu item, which handles its own clicks: hands them to the item's screen; index says which.
 */
public final class SyncClickListener implements View.OnClickListener {

    private final Activity target;
    private final MenuItem item;
    private final int index;

    public SyncClickListener(Activity target, MenuItem item, int index) {
        this.target = target;
        this.item = item;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        if (index == 2) target.onOptionsItemSelected(item);
    }
}
