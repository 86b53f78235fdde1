package net.teltaza.kiotviet.ui.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The layout of a list whose adapter has header rows (StickyHeaders): a vertical list of headers and rows.
 */
public class StickyHeadersLinearLayoutManager<T extends RecyclerView.Adapter<?> & StickyHeadersLinearLayoutManager.StickyHeaders>
        extends LinearLayoutManager {

    /** An adapter whose header rows head the rows below them. */
    public interface StickyHeaders {
        boolean isStickyHeader(int position);
    }

    public StickyHeadersLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
