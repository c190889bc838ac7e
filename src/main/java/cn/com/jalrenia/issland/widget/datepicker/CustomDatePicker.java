package cn.com.jalrenia.issland.widget.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.com.jalrenia.issland.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * A bottom dialog with year, month, day, hour and minute pickers (layout dialog_date_picker).
 * The choice is kept between the begin and end times given, and Confirm hands it to the
 * callback as a timestamp in milliseconds.
 */
public class CustomDatePicker implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private Callback mCallback;
    private Calendar mBeginTime, mEndTime, mSelectedTime;
    private Dialog mPickerDialog;
    private NumberPicker mDpvYear, mDpvMonth, mDpvDay, mDpvHour, mDpvMinute;
    private TextView mTvHourUnit, mTvMinuteUnit;
    private boolean mCanShowPreciseTime = true;
    private boolean mScrollLoop = true;

    /**
     * beginDateStr and endDateStr are "yyyy-MM-dd HH:mm" texts.
     */
    public CustomDatePicker(Context context, Callback callback, String beginDateStr, String endDateStr) {
        mCallback = callback;
        mBeginTime = Calendar.getInstance();
        mBeginTime.setTimeInMillis(DateFormatUtils.str2Long(beginDateStr, true));
        mEndTime = Calendar.getInstance();
        mEndTime.setTimeInMillis(DateFormatUtils.str2Long(endDateStr, true));
        mSelectedTime = Calendar.getInstance();
        mSelectedTime.setTimeInMillis(mBeginTime.getTimeInMillis());

        mPickerDialog = new Dialog(context, R.style.date_picker_dialog);
        mPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPickerDialog.setContentView(R.layout.dialog_date_picker);
        Window window = mPickerDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        mPickerDialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
        mPickerDialog.findViewById(R.id.tv_confirm).setOnClickListener(this);
        mTvHourUnit = (TextView) mPickerDialog.findViewById(R.id.tv_hour_unit);
        mTvMinuteUnit = (TextView) mPickerDialog.findViewById(R.id.tv_minute_unit);

        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.CHINA, "%02d", value);
            }
        };
        mDpvYear = initPicker(R.id.dpv_year, null);
        mDpvMonth = initPicker(R.id.dpv_month, twoDigits);
        mDpvDay = initPicker(R.id.dpv_day, twoDigits);
        mDpvHour = initPicker(R.id.dpv_hour, twoDigits);
        mDpvMinute = initPicker(R.id.dpv_minute, twoDigits);
    }

    private NumberPicker initPicker(int id, NumberPicker.Formatter formatter) {
        NumberPicker picker = (NumberPicker) mPickerDialog.findViewById(id);
        picker.setFormatter(formatter);
        // Typing into the pickers is off: values change by scrolling only.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        return picker;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            mCallback.onTimeSelected(mSelectedTime.getTimeInMillis());
        }
        mPickerDialog.dismiss();
    }

    /**
     * Any picker change rebuilds the chosen time from all five pickers. The day is cut to the
     * length of the chosen month, so 31 March becomes 30 April rather than 1 May.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(mDpvYear.getValue(), mDpvMonth.getValue() - 1, 1, mDpvHour.getValue(), mDpvMinute.getValue());
        time.set(Calendar.DAY_OF_MONTH, Math.min(mDpvDay.getValue(), time.getActualMaximum(Calendar.DAY_OF_MONTH)));
        mSelectedTime = time;
        updatePickers();
    }

    /**
     * Keeps the chosen time between begin and end, then gives each picker the range left by the
     * fields above it: for example in the begin year the months start at the begin month.
     */
    private void updatePickers() {
        if (mSelectedTime.before(mBeginTime)) {
            mSelectedTime.setTimeInMillis(mBeginTime.getTimeInMillis());
        } else if (mSelectedTime.after(mEndTime)) {
            mSelectedTime.setTimeInMillis(mEndTime.getTimeInMillis());
        }

        int year = mSelectedTime.get(Calendar.YEAR);
        setRange(mDpvYear, mBeginTime.get(Calendar.YEAR), mEndTime.get(Calendar.YEAR), year);
        boolean atBegin = year == mBeginTime.get(Calendar.YEAR);
        boolean atEnd = year == mEndTime.get(Calendar.YEAR);

        int month = mSelectedTime.get(Calendar.MONTH) + 1;
        setRange(mDpvMonth, atBegin ? mBeginTime.get(Calendar.MONTH) + 1 : 1,
                atEnd ? mEndTime.get(Calendar.MONTH) + 1 : 12, month);
        atBegin = atBegin && month == mBeginTime.get(Calendar.MONTH) + 1;
        atEnd = atEnd && month == mEndTime.get(Calendar.MONTH) + 1;

        int day = mSelectedTime.get(Calendar.DAY_OF_MONTH);
        setRange(mDpvDay, atBegin ? mBeginTime.get(Calendar.DAY_OF_MONTH) : 1,
                atEnd ? mEndTime.get(Calendar.DAY_OF_MONTH) : mSelectedTime.getActualMaximum(Calendar.DAY_OF_MONTH), day);
        atBegin = atBegin && day == mBeginTime.get(Calendar.DAY_OF_MONTH);
        atEnd = atEnd && day == mEndTime.get(Calendar.DAY_OF_MONTH);

        int hour = mSelectedTime.get(Calendar.HOUR_OF_DAY);
        setRange(mDpvHour, atBegin ? mBeginTime.get(Calendar.HOUR_OF_DAY) : 0,
                atEnd ? mEndTime.get(Calendar.HOUR_OF_DAY) : 23, hour);
        atBegin = atBegin && hour == mBeginTime.get(Calendar.HOUR_OF_DAY);
        atEnd = atEnd && hour == mEndTime.get(Calendar.HOUR_OF_DAY);

        setRange(mDpvMinute, atBegin ? mBeginTime.get(Calendar.MINUTE) : 0,
                atEnd ? mEndTime.get(Calendar.MINUTE) : 59, mSelectedTime.get(Calendar.MINUTE));
    }

    private void setRange(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // The range resets the wrapping, so the loop setting is applied after it.
        picker.setWrapSelectorWheel(mScrollLoop);
    }

    public void setCancelable(boolean cancelable) {
        mPickerDialog.setCancelable(cancelable);
        mPickerDialog.setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Shows or hides the hour and minute pickers.
     */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        mCanShowPreciseTime = canShowPreciseTime;
        int visibility = canShowPreciseTime ? View.VISIBLE : View.GONE;
        mDpvHour.setVisibility(visibility);
        mTvHourUnit.setVisibility(visibility);
        mDpvMinute.setVisibility(visibility);
        mTvMinuteUnit.setVisibility(visibility);
    }

    public void setScrollLoop(boolean canLoop) {
        mScrollLoop = canLoop;
    }

    /**
     * With the animation the dialog slides up from the bottom edge.
     */
    public void setCanShowAnim(boolean canShowAnim) {
        mPickerDialog.getWindow().setWindowAnimations(canShowAnim ? android.R.style.Animation_InputMethod : 0);
    }

    /**
     * Opens the dialog at dateStr ("yyyy-MM-dd HH:mm", or "yyyy-MM-dd" without precise time);
     * an empty or unreadable text opens it at the begin time.
     */
    public void show(String dateStr) {
        long time = DateFormatUtils.str2Long(dateStr, mCanShowPreciseTime);
        mSelectedTime.setTimeInMillis(time < 0 ? mBeginTime.getTimeInMillis() : time);
        updatePickers();
        mPickerDialog.show();
    }
}
