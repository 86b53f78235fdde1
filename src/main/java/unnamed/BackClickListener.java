package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * The tool bars' back buttons, by index: 24 the attribute chooser goes back without a choice.
 */
public final class BackClickListener implements View.OnClickListener {

    private final Object target;
    private final int index;

    public BackClickListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 24:
                ((Activity) target).onBackPressed();
                break;
            default:
        }
    }
}
