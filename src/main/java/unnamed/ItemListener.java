package unnamed;

import android.view.View;

/**
 * The callbacks of a list's rows: a tap on the row, a tap on a control inside it, and a check or a change of its value.
 */
public interface ItemListener {

    void onItemClick(View view, int position);

    default void onItemChildClick(View view, int position) {
    }

    default void onItemSelected(View view, int position, boolean isChecked) {
    }
}
