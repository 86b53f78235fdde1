package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * The tool bars' navigation buttons, by index: 25 the product preview closes.
 */
public final class NavigationClickListener implements View.OnClickListener {

    private final Object target;
    private final int index;

    public NavigationClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 25:
                ((Activity) target).finish();
                break;
            default:
        }
    }
}
