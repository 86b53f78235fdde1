package net.teltaza.kiotviet.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner in place of a screen's content, telling why it is not shown (no right to read it); its text is its child. */
public class CustomAlertBanner extends FrameLayout {

    public CustomAlertBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
