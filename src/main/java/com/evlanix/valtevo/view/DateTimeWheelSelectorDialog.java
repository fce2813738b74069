/*
 * Shows a popup with a day wheel and an hour-and-minute wheel, and returns the chosen day and time
 * combined into one Calendar. The setters only store fields. onCreateView reads those fields once
 * to set up the wheels, so callers configure the dialog before its view is created. When the user
 * moves the day wheel, a listener resets the hour range, removing past hours on today's date if
 * mHidePastHours is set. The confirm button ends the modal, and the caller then reads the result
 * with getSelectedDateTime.
 */
package com.evlanix.valtevo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.BlockPopupDialog;
import com.evlanix.android.gui.dateselector.DateWheelView;
import com.evlanix.android.gui.dateselector.HourMinWheelView;
import com.evlanix.android.gui.dateselector.Utils;
import com.evlanix.valtevo.R;

import java.util.Calendar;
import java.util.Locale;

public class DateTimeWheelSelectorDialog extends BlockPopupDialog {

    public final static int DEFAULT_START_HOUR = 10;
    public final static int DEFAULT_END_HOUR = 20;
    /**
     * Same object as DateWheelView.UNCHOOSED, exposed on the dialog so results can be compared
     * against it.
     */
    public final static Calendar UNCHOOSED = DateWheelView.UNCHOOSED;
    private final int mDefaultTitleResId = R.string.choose_lesson_time;
    protected String mTitle;

    /**
     * Earliest day offered by the day wheel. It defaults to the moment the dialog object is
     * created, and only a non-null setMinCalendar argument replaces it.
     */
    protected Calendar mStartCalendar = Calendar.getInstance(Locale.CHINA);
    /**
     * Initial selection. Null means one hour from now when the view is built, and a value earlier
     * than mStartCalendar is clamped to it.
     */
    protected Calendar mCurrentCalendar = null;
    protected boolean mHasHeader = true;
    protected boolean mHasUnChooseHeader = false;
    protected int mShowDaysCount = 60;
    /**
     * Row index preselected in the day wheel, recomputed in onCreateView from mStartCalendar and
     * mCurrentCalendar.
     */
    protected int mStartDayOffset = 0;

    protected HourMinWheelView.HourType mHourType = HourMinWheelView.HourType.TYPE_24;
    protected HourMinWheelView.MinType mMinType = HourMinWheelView.MinType.FIFTEEN;
    protected int mStartHour = DEFAULT_START_HOUR;
    protected int mEndHour = DEFAULT_END_HOUR;
    protected int mCurHour = mStartHour;
    protected int mCurMin = 0;
    /**
     * When true, hours already past on today's date are dropped from the hour wheel's range.
     */
    protected boolean mHidePastHours = false;
    protected boolean mJump2CurrentCalendar = false;

    protected DateWheelView mDayWheelView;
    protected HourMinWheelView mHourMinWheelView;

    public DateTimeWheelSelectorDialog(Context parent) {
        super(parent);
    }

    public DateTimeWheelSelectorDialog(Context parent, int theme) {
        super(parent, theme);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View onCreateView(Bundle savedInstanceState) {

        // Inflated without a parent; the base dialog receives the view as the return value.
        View rootView = LayoutInflater.from(mParent).inflate(R.layout.dialog_date_time_wheel_selector, null, false);

        LinearLayout headerView = (LinearLayout) rootView.findViewById(R.id.headerLayout);
        headerView.setVisibility(mHasHeader ? View.VISIBLE : View.GONE);
        // A non-empty custom title wins; a null or empty title falls back to the default string
        // resource.
        if (!TextUtils.isEmpty(mTitle)) {
            ((TextView) rootView.findViewById(R.id.title)).setText(mTitle);
        } else {
            ((TextView) rootView.findViewById(R.id.title)).setText(mDefaultTitleResId);
        }

        mDayWheelView = (DateWheelView) rootView.findViewById(R.id.weekDay);
        mDayWheelView.setShowUnchooseHeader(mHasUnChooseHeader);
        mDayWheelView.setShowDaysCount(mShowDaysCount);
        // The listener reads mHourMinWheelView, which is assigned below before setStartDay is
        // called.
        mDayWheelView.setOnDateChangedListener(new DateWheelView.OnDateChangedListener() {

            @Override
            public void onDateChanged(Calendar calendar) {
                Calendar nowCalendar = Calendar.getInstance(Locale.CHINA);
                // For today, with hiding on, the range starts 75 minutes ahead: at 14:50 the wheel
                // starts at hour 16 and minute 5. Any other day restores the configured range from
                // mStartHour with minute mCurMin.
                if (Utils.isSameDay(nowCalendar, calendar) && mHidePastHours) {
                    // do not accept a past hour 75 min later
                    nowCalendar.add(Calendar.MINUTE, 75);
                    int hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
                    int min = nowCalendar.get(Calendar.MINUTE);
                    mHourMinWheelView.setStartHour(hour, mEndHour, hour);
                    mHourMinWheelView.setCurMinute(min);
                } else {
                    mHourMinWheelView.setStartHour(mStartHour, mEndHour, mStartHour);
                    mHourMinWheelView.setCurMinute(mCurMin);
                }
            }
        });

        mHourMinWheelView = (HourMinWheelView) rootView.findViewById(R.id.hourMin);
        mHourMinWheelView.setHourType(mHourType);
        mHourMinWheelView.setMinType(mMinType);


        // if currentCalendar before minCalendar, set calendar as minCalendar
        if (mCurrentCalendar == null) {
            mStartDayOffset = 0;
            mCurrentCalendar = Calendar.getInstance(Locale.CHINA);
            mCurrentCalendar.add(Calendar.HOUR_OF_DAY, 1);
        } else {
            if (mCurrentCalendar.before(mStartCalendar)) {
                mCurrentCalendar = (Calendar) mStartCalendar.clone();
            }
            // Offset is the absolute day span from start to current, plus one row when the
            // unchoose header takes the first row. For example, start Monday, current Wednesday
            // and header shown gives 3.
            mStartDayOffset = Utils.calculateAbsDaySpan(mStartCalendar, mCurrentCalendar);
            mStartDayOffset += mHasUnChooseHeader ? 1 : 0;
        }

        int startHour = mStartHour;
        int curHour = mCurrentCalendar.get(Calendar.HOUR_OF_DAY);
        int curMin = mCurrentCalendar.get(Calendar.MINUTE);
        Calendar nowCalendar = Calendar.getInstance(Locale.CHINA);
        // Only when the initial day is today: the earliest hour is the hour of now plus 15
        // minutes. At 10:50 that is 11:05, so the wheel starts at hour 11, and a preset time
        // before 11:05 is moved to 11:05.
        if (mHidePastHours && Utils.isSameDay(nowCalendar, mCurrentCalendar)) {
            // do not accept a past hour 15 min later
            nowCalendar.add(Calendar.MINUTE, 15);
            startHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
            if (mCurrentCalendar.before(nowCalendar)) {
                curHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
                curMin = nowCalendar.get(Calendar.MINUTE);
            }
        }

        mDayWheelView.setStartDay(mStartCalendar, mStartDayOffset);
        mHourMinWheelView.setStartHour(startHour, mEndHour, curHour);
        mHourMinWheelView.setCurMinute(curMin);

        Button addCustomTaskBtn = (Button) rootView.findViewById(R.id.confirm);
        addCustomTaskBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the dialog with result -1 whatever is selected; the caller reads the
                // choice through getSelectedDateTime.
                endModal(-1);
            }
        });

        return rootView;
    }

    /**
     * Takes the day wheel's calendar and overwrites only hour and minute, leaving other fields as
     * the wheel returned them. The view must already exist, because both wheel fields are null
     * until onCreateView runs.
     */
    public Calendar getSelectedDateTime() {
        Calendar calendar = mDayWheelView.getSelectedCalendar();
        HourMinWheelView.HourMin hourMin = mHourMinWheelView.getSelectedHourMin();
        calendar.set(Calendar.HOUR_OF_DAY, hourMin.getHour());
        calendar.set(Calendar.MINUTE, hourMin.getMin());
        return calendar;
    }

    public void setTitle(final String title) {
        this.mTitle = title;
    }

    public void setHasHeader(final boolean hasHeader) {
        this.mHasHeader = hasHeader;
    }

    public void setHasUnChooseHeader(boolean hasUnChooseHeader) {
        this.mHasUnChooseHeader = hasUnChooseHeader;
    }

    public void setShowDaysCount(int showDaysCount) {
        this.mShowDaysCount = showDaysCount;
    }

    /**
     * A null argument is ignored and the previous start day is kept.
     */
    public void setMinCalendar(final Calendar minCalendar) {
        if (minCalendar != null) {
            this.mStartCalendar = minCalendar;
        }
    }

    /**
     * Null is accepted and means one hour from now once the view is built.
     */
    public void setCalendar(final Calendar calendar) {
        this.mCurrentCalendar = calendar;
    }


    public void setHourType(HourMinWheelView.HourType hourType) {
        this.mHourType = hourType;
    }

    public void setMinType(HourMinWheelView.MinType minType) {
        this.mMinType = minType;
    }

    /**
     * Stored as given, with no check that startHour precedes endHour.
     */
    public void setHourRange(int startHour, int endHour) {
        this.mStartHour = startHour;
        this.mEndHour = endHour;
    }

    public void setHidePastHours(boolean hidePastHours) {
        this.mHidePastHours = hidePastHours;
    }

}
