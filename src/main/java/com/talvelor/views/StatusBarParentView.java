/*
 * Root view of each island overlay layout (status_bar_layout, _2, _pet, _shadow). It is the view
 * added to the WindowManager, so hiding it hides the whole overlay window. It is a vertical
 * LinearLayout because the service casts the LayoutParams of its children (status_bar_ll*,
 * status_bar_view_shadowlayout) to LinearLayout.LayoutParams. The layouts centre the children
 * horizontally, so a child's leftMargin moves it from the centre just as the window's x does for
 * the small island (both windows use CENTER_HORIZONTAL gravity).
 */
package com.talvelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class StatusBarParentView extends LinearLayout {

    public StatusBarParentView(Context context) {
        super(context);
    }

    public StatusBarParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
