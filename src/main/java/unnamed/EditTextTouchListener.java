package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets a multi-line text field scroll its own text inside a scrolling screen: while a finger is down on the field,
 * its parents do not take the touch.
 */
public class EditTextTouchListener implements View.OnTouchListener {

    public final Object target;

    public EditTextTouchListener(Object target) {
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        view.getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        return false;
    }
}
