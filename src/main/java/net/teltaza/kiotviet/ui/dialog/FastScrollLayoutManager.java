/*
 * Lays out the dialog's list like a standard linear layout manager. After each layout pass it
 * shows or hides the owning dialog's fast scroller, depending on whether the items overflow the
 * visible area.
 */
package net.teltaza.kiotviet.ui.dialog;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FastScrollLayoutManager extends LinearLayoutManager {

    public final InvoiceListDialogFragment fragment;

    public FastScrollLayoutManager(
            InvoiceListDialogFragment fragment, Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);

        int firstVisibleItemPosition = findFirstVisibleItemPosition();
        // An empty layout hides the scroller. The overflow check runs only when position 0 is the
        // first visible item; any other position keeps the current visibility.
        switch (firstVisibleItemPosition) {
            default:
                return;

            case RecyclerView.NO_POSITION:
                fragment.mFastScroller.setVisibility(View.GONE);
                return;

            case 0:
        }

        // For example, positions 0–9 visible gives 10, so 25 adapter items show the scroller.
        int visibleItemCount = findLastVisibleItemPosition() - firstVisibleItemPosition + 1;
        int itemCount = fragment.adapter.getItemCount();
        fragment.mFastScroller.setVisibility(itemCount > visibleItemCount ? View.VISIBLE : View.GONE);
    }
}
