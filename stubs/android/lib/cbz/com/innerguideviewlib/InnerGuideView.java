/*
 * Stand-in for the InnerGuideView library (lib.cbz.com.innerguideviewlib.InnerGuideView), which no
 * registry serves. Written from the app's callers only (Main, PermissionsActivity): a first-run
 * guide drawn over the whole activity. It dims the screen with the given colour, cuts out and
 * outlines each view of its map, writes the view's tip text next to it, and closes on a tap.
 */
package lib.cbz.com.innerguideviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class InnerGuideView extends View {

    /**
     * setBorderType value for a rounded rectangle (corners of setRoundRadius dp); any other value
     * draws a plain rectangle.
     */
    private static final int BORDER_TYPE_ROUND_RECT = 2;

    private final Map<View, String> mViewsMap;
    private final int mColor;
    private final int mBorderType;
    private final float mRoundRadius;

    private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int[] mSelfLocation = new int[2];
    private final int[] mTargetLocation = new int[2];
    // The outlines follow the views when the activity lays them out again.
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            invalidate();
        }
    };

    private InnerGuideView(Builder builder) {
        super(builder.mContext);
        mViewsMap = builder.mViewsMap;
        mColor = builder.mColor;
        mBorderType = builder.mBorderType;
        mRoundRadius = dp(builder.mRoundRadius);

        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(dp(2));
        mBorderPaint.setColor(builder.mTipTextColor);
        if (builder.mDash) {
            mBorderPaint.setPathEffect(new DashPathEffect(new float[]{dp(6), dp(4)}, 0));
        }
        mTipPaint.setColor(builder.mTipTextColor);
        mTipPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        setClickable(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Adds the guide on top of the activity's window content; it stays until tapped.
     */
    public void show() {
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is taken so nothing underneath reacts while the guide is up.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(mColor);
        getLocationInWindow(mSelfLocation);
        float pad = dp(4);
        // Holes first, then borders and texts, so a tip is never cut by another view's hole.
        for (View target : mViewsMap.keySet()) {
            if (targetRect(target, pad)) {
                drawShape(canvas, mClearPaint);
            }
        }
        for (Map.Entry<View, String> entry : mViewsMap.entrySet()) {
            if (!targetRect(entry.getKey(), pad)) {
                continue;
            }
            drawShape(canvas, mBorderPaint);
            drawTip(canvas, entry.getValue());
        }
        canvas.restoreToCount(saved);
    }

    /**
     * Puts the target's bounds, relative to this view and grown by pad, in mRect. False when the
     * target is not laid out or not shown.
     */
    private boolean targetRect(View target, float pad) {
        if (target == null || !target.isShown() || target.getWidth() == 0 || target.getHeight() == 0) {
            return false;
        }
        target.getLocationInWindow(mTargetLocation);
        float left = mTargetLocation[0] - mSelfLocation[0];
        float top = mTargetLocation[1] - mSelfLocation[1];
        mRect.set(left - pad, top - pad, left + target.getWidth() + pad, top + target.getHeight() + pad);
        return true;
    }

    private void drawShape(Canvas canvas, Paint paint) {
        if (mBorderType == BORDER_TYPE_ROUND_RECT) {
            canvas.drawRoundRect(mRect, mRoundRadius, mRoundRadius, paint);
        } else {
            canvas.drawRect(mRect, paint);
        }
    }

    /**
     * Writes the tip below the outlined view, or above it when there is no room below.
     */
    private void drawTip(Canvas canvas, String tip) {
        if (tip == null) {
            return;
        }
        int margin = (int) dp(16);
        int width = Math.max(1, getWidth() - 2 * margin);
        StaticLayout layout = StaticLayout.Builder.obtain(tip, 0, tip.length(), mTipPaint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .build();
        float gap = dp(8);
        float top = mRect.bottom + gap;
        if (top + layout.getHeight() > getHeight()) {
            top = mRect.top - gap - layout.getHeight();
        }
        canvas.save();
        canvas.translate(margin, top);
        layout.draw(canvas);
        canvas.restore();
    }

    public static class Builder {
        private Context mContext;
        private Map<View, String> mViewsMap = new LinkedHashMap<View, String>();
        private int mColor = Color.argb(180, 0, 0, 0);
        private int mBorderType = BORDER_TYPE_ROUND_RECT;
        private int mRoundRadius;
        private int mTipTextColor = Color.WHITE;
        private boolean mDash;

        public Builder() {
        }

        /**
         * The activity the guide covers.
         */
        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        /**
         * Views to point out, each with its tip text, in the map's order.
         */
        public Builder setViewsMap(Map<View, String> viewsMap) {
            mViewsMap = viewsMap;
            return this;
        }

        /**
         * Colour of the dimmed area around the views.
         */
        public Builder setColor(int color) {
            mColor = color;
            return this;
        }

        public Builder setBorderType(int borderType) {
            mBorderType = borderType;
            return this;
        }

        /**
         * Corner radius in dp of the rounded-rectangle outline.
         */
        public Builder setRoundRadius(int roundRadius) {
            mRoundRadius = roundRadius;
            return this;
        }

        /**
         * Colour of the tip texts and of the outlines.
         */
        public Builder setTipTextColor(int tipTextColor) {
            mTipTextColor = tipTextColor;
            return this;
        }

        /**
         * Dashed outlines when true.
         */
        public Builder setDash(boolean dash) {
            mDash = dash;
            return this;
        }

        public InnerGuideView build() {
            return new InnerGuideView(this);
        }
    }
}
