package net.teltaza.kiotviet.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The pull-to-refresh frame of a detail screen, whose indicator also shows a load that is still waiting.
 */
public class ImprovedSwipeLayout extends SwipeRefreshLayout {

    public ImprovedSwipeLayout(Context context) {
        super(context);
    }

    public ImprovedSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
