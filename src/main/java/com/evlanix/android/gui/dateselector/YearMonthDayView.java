/*
 * Builds three equal-width wheels whose indexes map directly to date parts: year index i is 1900 +
 * i, the month index is the zero-based Calendar month, and the day index is the day minus one.
 * Changes to the year or month wheel rebuild the day wheel, so its length always matches the
 * month. setCalendar writes a date into the wheels and getSelectedCalendar reads one back.
 */
package com.evlanix.android.gui.dateselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.evlanix.android.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker of three wheels: year (from 1900 to ten years ahead), month and day. The day wheel
 * follows the length of the chosen month.
 */
public class YearMonthDayView extends LinearLayout {
    protected static final int START_YEAR = 1900;
    /**
     * Pads a two-digit number with spaces, e.g. 3 becomes "  03  "; years get the same spacing in
     * the constructor.
     */
    protected static final String NUMBER_FORMAT = "  %02d  ";

    /**
     * Fixed when the view is created, so the year range does not move while the view lives.
     */
    private final int mEndYear = Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR) + 10;
    private WheelVerticalView mYearWheel;
    private WheelVerticalView mMonthWheel;
    private WheelVerticalView mDayWheel;

    public YearMonthDayView(Context context) {
        this(context, null);
    }

    public YearMonthDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        String[] years = new String[mEndYear - START_YEAR + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = "  " + (START_YEAR + i) + "  ";
        }
        String[] months = new String[12];
        for (int i = 0; i < months.length; i++) {
            months[i] = String.format(Locale.US, NUMBER_FORMAT, i + 1);
        }
        mYearWheel = createWheel(context, years);
        mMonthWheel = createWheel(context, months);
        // The day wheel starts empty; setCalendar at the end of the constructor fills it.
        mDayWheel = createWheel(context, new String[0]);

        OnWheelChangedListener monthChanged = new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        // Attached to the year wheel as well, since February has 29 days in leap years such as
        // 2000 and 28 in 1900.
        mYearWheel.addChangingListener(monthChanged);
        mMonthWheel.addChangingListener(monthChanged);
        setCalendar(Calendar.getInstance(Locale.CHINA));
    }

    private WheelVerticalView createWheel(Context context, String[] items) {
        WheelVerticalView wheel = new WheelVerticalView(context);
        wheel.setVisibleItems(3);
        wheel.setCyclic(false);
        wheel.setInterpolator(new DecelerateInterpolator(5));
        wheel.setBoundDrawable(context.getResources().getDrawable(R.drawable.black_bound_round_rect));
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(context, items));
        // Zero width with weight 1 makes the three wheels split the row equally.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(wheel, params);
        return wheel;
    }

    /**
     * Rebuilds the day wheel for the chosen month, keeping the day where the month allows.
     */
    private void updateDays() {
        Calendar month = Calendar.getInstance(Locale.CHINA);
        // clear resets all fields, so nothing left over from the current time affects the month
        // built from the wheels.
        month.clear();
        month.set(START_YEAR + mYearWheel.getCurrentItem(), mMonthWheel.getCurrentItem(), 1);
        int dayCount = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] days = new String[dayCount];
        for (int i = 0; i < dayCount; i++) {
            days[i] = String.format(Locale.US, NUMBER_FORMAT, i + 1);
        }
        // Keeps the day index within the new month; e.g. day 31 (index 30) moved to April gives
        // min(30, 29) = 29, which is day 30. The max guards against a negative current index.
        int day = Math.min(mDayWheel.getCurrentItem(), dayCount - 1);
        mDayWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), days));
        mDayWheel.setCurrentItem(Math.max(day, 0));
    }

    /**
     * Years outside the wheel's range are clamped to it. A null calendar is ignored.
     */
    public void setCalendar(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        int year = Math.max(START_YEAR, Math.min(mEndYear, calendar.get(Calendar.YEAR)));
        mYearWheel.setCurrentItem(year - START_YEAR);
        mMonthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
        // Days are rebuilt for the new month before the day is set, so the index lands on a wheel
        // of the right length.
        updateDays();
        mDayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /**
     * The chosen day at 00:00.
     */
    public Calendar getSelectedCalendar() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.clear();
        // After clear the time fields stay zero, so the result is midnight of the chosen day in
        // the default time zone.
        calendar.set(START_YEAR + mYearWheel.getCurrentItem(), mMonthWheel.getCurrentItem(),
                mDayWheel.getCurrentItem() + 1);
        return calendar;
    }
}
