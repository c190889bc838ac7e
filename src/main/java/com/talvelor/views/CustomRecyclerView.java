/*
 * The big island's list. It holds a single card, so there is usually nothing to scroll. A touch
 * that the card's clickable views (action buttons, media buttons, inner lists) do not take is then
 * left to the parents, so a tap on the card reaches the overlay root, whose click listener closes
 * the big island. When the content is taller than the card it scrolls as a normal RecyclerView.
 */
package com.talvelor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!canScrollVertically(1) && !canScrollVertically(-1)) {
            return false;
        }
        return super.onTouchEvent(e);
    }
}
