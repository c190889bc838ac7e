package cn.com.jalrenia.issland.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.jalrenia.issland.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A flip clock showing HH:mm:ss as six digit cards (layout flip_clock_view). playOnce shows the
 * current time and flips only the cards whose digit changed. A thin line in the divider colour
 * splits every card across the middle, like the hinge of a flip card.
 */
public class FlipClockView extends LinearLayout {
    private TextView[] digits;
    private Paint dividerPaint = new Paint();
    private int dividerHeight;

    public FlipClockView(Context context) {
        this(context, null);
    }

    public FlipClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
        LayoutInflater.from(context).inflate(R.layout.flip_clock_view, this, true);
        digits = new TextView[]{
                (TextView) findViewById(R.id.charHighHour), (TextView) findViewById(R.id.charLowHour),
                (TextView) findViewById(R.id.charHighMinute), (TextView) findViewById(R.id.charLowMinute),
                (TextView) findViewById(R.id.charHighSecond), (TextView) findViewById(R.id.charLowSecond)};
        float density = getResources().getDisplayMetrics().density;
        for (TextView digit : digits) {
            GradientDrawable card = new GradientDrawable();
            card.setColor(0xFF2B2B2B);
            card.setCornerRadius(3 * density);
            digit.setBackground(card);
        }
        dividerHeight = Math.max(1, Math.round(density));
        dividerPaint.setColor(0xFF000000);
        String time = now();
        for (int i = 0; i < digits.length; i++) {
            digits[i].setText(String.valueOf(time.charAt(i)));
        }
    }

    private String now() {
        return new SimpleDateFormat("HHmmss", Locale.getDefault()).format(new Date());
    }

    /**
     * Colour of the line across each card, usually the island background.
     */
    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    /**
     * Text size of the digits and colons, in pixels.
     */
    public void setTextSize(int size) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }

    /**
     * Space between each digit and the edge of its card, in pixels: half of it at each side, a
     * quarter of it above and below.
     */
    public void setPadding(int padding) {
        for (TextView digit : digits) {
            digit.setPadding(padding / 2, padding / 4, padding / 2, padding / 4);
        }
    }

    /**
     * Shows the current time; each card whose digit changed flips down to its new digit.
     */
    public void playOnce() {
        String time = now();
        for (int i = 0; i < digits.length; i++) {
            String digit = String.valueOf(time.charAt(i));
            if (!digit.contentEquals(digits[i].getText())) {
                digits[i].setText(digit);
                digits[i].setRotationX(-90f);
                digits[i].animate().rotationX(0f).setDuration(300).start();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (TextView digit : digits) {
            float middle = digit.getTop() + digit.getHeight() / 2f;
            canvas.drawRect(digit.getLeft(), middle - dividerHeight / 2f, digit.getRight(), middle + dividerHeight / 2f, dividerPaint);
        }
    }
}
