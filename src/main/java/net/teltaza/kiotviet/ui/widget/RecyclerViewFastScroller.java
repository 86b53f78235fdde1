/*
 * A vertical strip holding a handle. After setRecyclerView, a scroll listener moves the handle to
 * match the list's scroll proportion. Touching or dragging the strip maps the touch height to an
 * item and scrolls the list there. Until a list with an adapter is set, touches fall through to
 * LinearLayout. setViewsToUse replaces the default grey handle with one from a layout.
 */
package net.teltaza.kiotviet.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thumb beside a list: it follows the list's scroll position, and dragging it scrolls the list there.
 */
public class RecyclerViewFastScroller extends LinearLayout {

    private RecyclerView recyclerView;
    private View handle;

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        handle = new View(context);
        handle.setBackgroundColor(0xFF9E9E9E);
        // The default handle is 48 dp tall, converted to pixels with the screen density.
        addView(handle, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density)));
    }

    /** The scroller's look: a layout holding its bubble and its handle. */
    public void setViewsToUse(int layout, int bubbleId, int handleId) {
        removeAllViews();
        android.view.LayoutInflater.from(getContext()).inflate(layout, this, true);
        // Afterward the scroll listener and touches move the view with handleId.
        handle = findViewById(handleId);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Range is the total content height minus the visible part. For content 2000 and
                // visible 500, the range is 1500. An offset of 750 gives 0.5, and the handle sits
                // halfway down the strip's height less its own. Content that fits gives 0.
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                float proportion = range <= 0 ? 0f : rv.computeVerticalScrollOffset() / (float) range;
                handle.setY(proportion * (getHeight() - handle.getHeight()));
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return super.onTouchEvent(event);
        int action = event.getAction();
        // Only down and move scroll the list. Up is consumed, and other actions return false.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) return action == MotionEvent.ACTION_UP;
        // The touch height is clamped to 0–1 and then scaled to an item. With a height of 1000, a
        // touch at 250 and 40 items, it scrolls to item 10. A touch at the bottom gives 40, which
        // is limited to 39.
        float proportion = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        int count = recyclerView.getAdapter().getItemCount();
        recyclerView.scrollToPosition(Math.min(count - 1, (int) (proportion * count)));
        handle.setY(proportion * (getHeight() - handle.getHeight()));
        return true;
    }
}
