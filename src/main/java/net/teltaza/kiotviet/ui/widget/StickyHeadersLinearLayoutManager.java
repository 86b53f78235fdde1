/*
 * On attach, adds one HeaderDecoration to the list. On each draw, the decoration finds the header
 * at or above the first child, binds it into its own holder, measures it to the list's width and
 * draws it at the top. It shifts the header up while the next header row overlaps it. The header
 * is drawn only when the adapter implements StickyHeaders. The holder is never added to the
 * RecyclerView, so it is only drawn and does not receive touches.
 */
package net.teltaza.kiotviet.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The layout of a list whose adapter has header rows (StickyHeaders): a vertical list whose current header (the last
 * one above the first visible row) stays drawn at the top, pushed up by the next header as it comes.
 */
public class StickyHeadersLinearLayoutManager<T extends RecyclerView.Adapter<?> & StickyHeadersLinearLayoutManager.StickyHeaders>
        extends LinearLayoutManager {

    /** An adapter whose header rows head the rows below them. */
    public interface StickyHeaders {
        boolean isStickyHeader(int position);
    }

    private HeaderDecoration decoration;

    public StickyHeadersLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The null check keeps a second attach from adding a second decoration.
        if (decoration == null) {
            decoration = new HeaderDecoration();
            view.addItemDecoration(decoration);
        }
    }

    /** Draws the current header over the rows. */
    private class HeaderDecoration extends RecyclerView.ItemDecoration {

        private RecyclerView.ViewHolder header;

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            // getChildCount and getChildAt are the layout manager's, so they count the rows this
            // manager has laid out.
            if (!(adapter instanceof StickyHeaders) || getChildCount() == 0) return;
            StickyHeaders headers = (StickyHeaders) adapter;
            // Walks back from the first child to the nearest header. With the first row at 7 and
            // headers at 0 and 5, it picks 5. A first child with NO_POSITION (-1) ends at the
            // return below.
            int position = parent.getChildAdapterPosition(getChildAt(0));
            while (position >= 0 && !headers.isStickyHeader(position)) position--;
            if (position < 0) return;
            int type = adapter.getItemViewType(position);
            // The holder is reused while the view type stays the same and is created again when
            // the type changes.
            if (header == null || header.getItemViewType() != type) header = adapter.createViewHolder(parent, type);
            adapter.onBindViewHolder(header, position);
            View view = header.itemView;
            // Exact list width and unbounded height. The view is laid out at 0,0 by hand because
            // it is not in the view hierarchy.
            view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            int offset = 0;
            for (int i = 1; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childPosition = parent.getChildAdapterPosition(child);
                // Finds the next header row whose top is above the drawn header's bottom. With a
                // header 60 tall and the next header's top at 40, the offset is -20, so the header
                // is drawn 20 px higher.
                if (childPosition > position && childPosition != RecyclerView.NO_POSITION && headers.isStickyHeader(childPosition)
                        && child.getTop() < view.getHeight()) {
                    offset = child.getTop() - view.getHeight();
                    break;
                }
            }
            // Save and restore keep the translation from affecting anything drawn after this.
            canvas.save();
            canvas.translate(0, offset);
            view.draw(canvas);
            canvas.restore();
        }
    }
}
