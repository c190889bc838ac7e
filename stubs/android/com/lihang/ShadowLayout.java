/*
 * Stand-in for the ShadowLayout library (com.lihang.ShadowLayout), which no registry serves.
 * Written from MAccessibilityService's calls only. A FrameLayout that draws a capsule-shaped body
 * in the layout background colour, a soft shadow around it in the shadow colour and a stroke along
 * its edge. The body is inset from the view's edges by the shadow limit (room for the shadow), and
 * the children are inset by the shadow limit plus the stroke width, which is why MAS pulls the
 * view's top margin up by getShadowLimit() + getStrokeWidth().
 */
package com.lihang;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {

    private final Paint mBodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private int mLayoutBackground = Color.WHITE;
    private int mShadowColor = 0x2A000000;
    private float mShadowLimit;
    private float mStrokeWidth;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // 25dp of room for the shadow (MAS sets 5dp while the island is open and 25dp when it
        // closes) and a 1dp stroke.
        mShadowLimit = dp(25);
        mStrokeWidth = dp(1);
        mBodyPaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(Color.TRANSPARENT);
        mStrokePaint.setStrokeWidth(mStrokeWidth);
        updateShadow();
        updatePadding();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void updateShadow() {
        mBodyPaint.setColor(mLayoutBackground);
        if (mShadowLimit > 0) {
            mBodyPaint.setShadowLayer(mShadowLimit, 0, 0, mShadowColor);
        } else {
            mBodyPaint.clearShadowLayer();
        }
    }

    private void updatePadding() {
        int inset = (int) (mShadowLimit + mStrokeWidth);
        setPadding(inset, inset, inset, inset);
    }

    /**
     * Colour of the body.
     */
    public void setLayoutBackground(int color) {
        mLayoutBackground = color;
        updateShadow();
        invalidate();
    }

    public void setShadowColor(int color) {
        mShadowColor = color;
        updateShadow();
        invalidate();
    }

    public void setStrokeColor(int color) {
        mStrokePaint.setColor(color);
        invalidate();
    }

    /**
     * Room for the shadow on each side, in px.
     */
    public void setShadowLimit(int shadowLimit) {
        mShadowLimit = shadowLimit;
        updateShadow();
        updatePadding();
        invalidate();
    }

    public float getShadowLimit() {
        return mShadowLimit;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(mShadowLimit, mShadowLimit, getWidth() - mShadowLimit, getHeight() - mShadowLimit);
        if (mRect.width() <= 0 || mRect.height() <= 0) {
            return;
        }
        float radius = Math.min(mRect.width(), mRect.height()) / 2;
        canvas.drawRoundRect(mRect, radius, radius, mBodyPaint);
        if (mStrokeWidth > 0) {
            float half = mStrokeWidth / 2;
            mRect.inset(half, half);
            radius = Math.min(mRect.width(), mRect.height()) / 2;
            canvas.drawRoundRect(mRect, radius, radius, mStrokePaint);
        }
    }
}
