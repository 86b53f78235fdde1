/*
 * Reserves room in getItemOffsets and paints the divider into that room in onDraw. Both methods
 * apply the same first and last rules, so a change to one must be made in the other too.
 */
package net.teltaza.kiotviet.ui.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A divider drawn under each row of a list, and over the first or under the last one when asked. */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean showFirst;
    private final boolean showLast;

    public DividerItemDecoration(Drawable divider) {
        this(divider, false, false);
    }

    public DividerItemDecoration(Drawable divider, boolean showFirst, boolean showLast) {
        this.divider = divider;
        this.showFirst = showFirst;
        this.showLast = showLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        // The first row gets space above it only when showFirst is set.
        if (showFirst && position == 0) outRect.top = divider.getIntrinsicHeight();
        // Every row except the last gets space below. With 5 items, positions 0–3 always get it,
        // and position 4 gets it only with showLast.
        if (showLast || position < state.getItemCount() - 1) outRect.bottom = divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A child with NO_POSITION (-1), such as one animating out, passes the second test and
            // still gets a bottom divider.
            int position = parent.getChildAdapterPosition(child);
            if (showFirst && position == 0) {
                divider.setBounds(left, child.getTop() - divider.getIntrinsicHeight(), right, child.getTop());
                divider.draw(canvas);
            }
            if (showLast || position < state.getItemCount() - 1) {
                divider.setBounds(left, child.getBottom(), right, child.getBottom() + divider.getIntrinsicHeight());
                divider.draw(canvas);
            }
        }
    }
}
