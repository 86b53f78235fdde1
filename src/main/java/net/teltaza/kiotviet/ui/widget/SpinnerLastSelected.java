/*
 * A spinner that also tells its listener when setSelection chooses the position already selected.
 */
package net.teltaza.kiotviet.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/** A spinner that also tells its listener when the user picks the item that is already selected. */
public class SpinnerLastSelected extends AppCompatSpinner {

    private AdapterView.OnItemSelectedListener listener;

    public SpinnerLastSelected(Context context) {
        super(context);
    }

    public SpinnerLastSelected(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is kept so setSelection can call it itself when the selection does not change.
     */
    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
        setOnItemSelectedListener(listener);
    }

    @Override
    public void setSelection(int position) {
        // Checked before super, because afterward the positions always match. AdapterView reports
        // only changes, so re-picking the same item would otherwise stay silent. Only this
        // one-argument overload does this.
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position);
        if (unchanged && listener != null) {
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
