/*
 * Subclasses the AndroidX LinearLayoutManager under the same name and passes the constructor
 * arguments straight through.
 */
package net.teltaza.kiotviet.ui.widget;

import android.content.Context;

/**
 * The lists' layout manager.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
