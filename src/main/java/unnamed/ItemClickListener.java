package unnamed;

import android.view.View;

/** Taps on the rows of a list, by position. */
public interface ItemClickListener {
    void onItemClick(View v, int position);

    void onItemLongClick(View v, int position);
}
