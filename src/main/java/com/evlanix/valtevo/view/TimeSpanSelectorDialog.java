/*
 * Runs a modal picker for a day plus a start and end hour, and returns the choice as a TimeSpan.
 * The caller sets the base day, offset and initial span with setInitCalendar, along with the
 * optional anytime header, day count and caption, before the view is created. onCreateView builds
 * the hour wheels first and then the day wheel. Moving the start wheel rebuilds the end wheel's
 * range, and choosing the header day hides and disables both hour wheels. Confirm stores
 * calculateSelectedRestTime's result for getSelectedTimeSpan. The anytime day is the shared
 * ANYTIME_CALENDAR object, recognised by reference.
 */
package com.evlanix.valtevo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.evlanix.android.gui.BlockPopupDialog;
import com.evlanix.android.gui.Utility;
import com.evlanix.android.gui.dateselector.Utils;
import com.evlanix.android.locale.LocaleUtils;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.TimeSpan;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class TimeSpanSelectorDialog extends BlockPopupDialog {

    /**
     * Compared with == in initDayWheel and calculateSelectedRestTime, so only this exact instance
     * means anytime; its date fields play no part in those checks.
     */
    public static final Calendar ANYTIME_CALENDAR = Calendar.getInstance();
    private static final String ALL_DAY_DISPLAY_STRING = "全天";
    private static final String ALL_DAY_DISPLAY_STRING_EN = "Whole Day";
    private static final String HOUR_DISPLAY_FORMAT = "%02d:00";
    private static final int DEFAULT_MIN_HOUR = 10;
    private static final int DEFAULT_MAX_HOUR = 21;
    private static final int ANYTIME_HEADRE_STRING_RES_ID = R.string.filter_mainpage_filter_date_default_option;

    /**
     * -1 means no caption; only positive ids are applied in onCreateView.
     */
    private int catptionResId = -1;
    /**
     * Minimum number of real day items; getItemsCount raises it to cover the start offset.
     */
    private int mShowDayCount = 4;
    private Calendar mInitCalendar = Utility.convert2DayCalendar(Calendar.getInstance(Locale.CHINA));
    private int mInitStartDisplayDayOffset = 0;
    private TextView mCaptionTextView;
    private DayArrayAdapter mDayWheelAdapter;
    private WheelVerticalView mDayWheelView;
    private HourAdapter mEndHourWheelAdapter;
    private WheelVerticalView mEndHourWheelView;
    private TimeSpan mInitTimeSpan;
    private TimeSpan mSelectedTimeSpan;
    private View mSeperatorView;
    private HourAdapter mStartHourWheelAdapter;
    private WheelVerticalView mStartHourWheelView;
    private boolean hasAnytimeHeader = false;

    public TimeSpanSelectorDialog() {
    }

    public TimeSpanSelectorDialog(Context parent) {
        super(parent);
    }

    public TimeSpanSelectorDialog(Context parent, int theme) {
        super(parent, theme);
    }

    /**
     * initCalendar must be non-null here, because its hour is read before the next overload checks
     * for null.
     */
    public void setInitCalendar(Calendar initCalendar, int startOffset) {
        setInitCalendar(initCalendar, startOffset, initCalendar.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * Builds a one-hour span on the same day; for example, startHour 14 gives 14:00 to 15:00.
     */
    public void setInitCalendar(Calendar initCalendar, int startOffset, int startHour) {
        if (initCalendar != null) {
            Calendar startTimeCalendar = Utils.initCalendar(initCalendar);
            startTimeCalendar.set(Calendar.HOUR_OF_DAY, startHour);
            Calendar endTimeCalendar = Utils.initCalendar(initCalendar);
            endTimeCalendar.set(Calendar.HOUR_OF_DAY, startHour + 1);

            setInitCalendar(initCalendar, startOffset, new TimeSpan(startTimeCalendar, endTimeCalendar));
        }
    }

    /**
     * @param initCalendar     初始日历
     * @param startDayOffset   初始日历在结果集中的偏移
     * @param initialTimeSpan 默认选中时间
     */
    public void setInitCalendar(Calendar initCalendar, int startDayOffset, TimeSpan initialTimeSpan) {
        // A null calendar leaves all three fields unchanged. A negative offset is clamped to 0.
        if (initCalendar != null) {
            mInitStartDisplayDayOffset = startDayOffset < 0 ? 0 : startDayOffset;
            mInitCalendar = Utility.convert2DayCalendar(initCalendar);
            mInitTimeSpan = initialTimeSpan;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        // The hour wheels and separator are set up before initDayWheel, because its call to
        // updateHourWheelViewWhenDayChanged uses them. initHourWheel dereferences mInitTimeSpan,
        // so setInitCalendar must have run first.
        View rootView = LayoutInflater.from(mParent).inflate(R.layout.dialog_rest_time_selector, null, false);

        mSeperatorView = rootView.findViewById(R.id.seperator);

        mCaptionTextView = (TextView) rootView.findViewById(R.id.captionTextView);
        if (catptionResId > 0) {
            mCaptionTextView.setText(catptionResId);
        }

        initHourWheel(rootView);
        initDayWheel(rootView);

        Button buttonConfirm = (Button) rootView.findViewById(R.id.confirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is computed only on confirm; closing any other way leaves
                // mSelectedTimeSpan as it was.
                mSelectedTimeSpan = calculateSelectedRestTime();
                endModal(-1);
            }
        });

        return rootView;
    }

    private void initHourWheel(View rootView) {
        mStartHourWheelView = (WheelVerticalView) rootView.findViewById(R.id.timeStart);
        // Items are all-day (-1) at index 0, then hours 10 to 20, so hour h sits at index h - 10 +
        // 1; for example, 14 is at index 5.
        setStartHourWheelViewAdapter(HourAdapter.getHourAdpterViaTimeSpan(mParent, DEFAULT_MIN_HOUR, DEFAULT_MAX_HOUR - 1, true, true));
        mStartHourWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateEndHourWheelWhenStartHourChanged();
            }
        });

        mEndHourWheelView = (WheelVerticalView) rootView.findViewById(R.id.timeEnd);
        // An end range of 11 to 21 only so the wheel has an adapter; it is rebuilt for the actual
        // start hour just below.
        setEndHourWheelViewAdapter(HourAdapter.getHourAdpterViaTimeSpan(mParent, DEFAULT_MIN_HOUR + 1, DEFAULT_MAX_HOUR, false));

        // Despite its name, endIndex holds the initial start hour here, defaulting to 10.
        int endIndex = DEFAULT_MIN_HOUR;
        Calendar initStartCalendar = mInitTimeSpan.getStartCalendar();
        if (initStartCalendar != null) {
            endIndex = initStartCalendar.get(Calendar.HOUR_OF_DAY);
        }

        // Start hours are clamped to [10, 20], the first and last hour start items.
        if (endIndex > DEFAULT_MAX_HOUR - 1) {
            endIndex = DEFAULT_MAX_HOUR - 1;
        } else if (endIndex < DEFAULT_MIN_HOUR) {
            endIndex = DEFAULT_MIN_HOUR;
        }
        // Adding 1 skips the all-day item, so this path never starts on all-day.
        mStartHourWheelView.setCurrentItem(endIndex + 1 - DEFAULT_MIN_HOUR);
        // Called directly so the end wheel matches the start hour just set, even if setCurrentItem
        // fired no listener.
        updateEndHourWheelWhenStartHourChanged();

        Calendar initEndCalendar = mInitTimeSpan.getEndCalendar();
        if (initEndCalendar != null) {
            endIndex = initEndCalendar.get(Calendar.HOUR_OF_DAY);

            // The end hour is clamped to [start + 1, 21], and its index is end - start - 1. With
            // start 14, an end of 12 becomes 15 at index 0, and 23 becomes 21 at index 6.
            if (endIndex < getStartHour() + 1) {
                endIndex = getStartHour() + 1;
            } else if (endIndex > DEFAULT_MAX_HOUR) {
                endIndex = DEFAULT_MAX_HOUR;
            }

            mEndHourWheelView.setCurrentItem(endIndex - getStartHour() - 1);
        }
    }

    private void initDayWheel(View rootView) {
        mDayWheelView = (WheelVerticalView) rootView.findViewById(R.id.weekDay);
        mDayWheelAdapter = new DayArrayAdapter(mParent);
        mDayWheelView.setViewAdapter(mDayWheelAdapter);

        // An anytime initial span selects item 0. Otherwise the offset shifts by one when the
        // header exists; for example, offset 2 with the header gives item 3.
        int startOffset = mInitTimeSpan.getStartCalendar() == ANYTIME_CALENDAR ? 0 : mInitStartDisplayDayOffset + (hasAnytimeHeader() ? 1 : 0);
        mDayWheelView.setCurrentItem(startOffset);
        mDayWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateHourWheelViewWhenDayChanged(newValue);
            }
        });
        // Applied once by hand so the hour wheels' enabled state matches the initial day.
        updateHourWheelViewWhenDayChanged(startOffset);
    }

    protected void updateHourWheelViewWhenDayChanged(int indexOfdayItem) {
        // Alpha here and the visibility in show/hideEndHourWheelView are separate, so the end
        // wheel appears only when its alpha is 1 and it is VISIBLE.
        if (hasAnytimeHeader() && indexOfdayItem == 0) {
            mStartHourWheelView.setEnabled(false);
            mEndHourWheelView.setEnabled(false);
            mStartHourWheelView.setAlpha(0.f);
            mEndHourWheelView.setAlpha(0.f);
            mSeperatorView.setAlpha(0.f);
        } else {
            mStartHourWheelView.setAlpha(1.f);
            mEndHourWheelView.setAlpha(1.f);
            mSeperatorView.setAlpha(1.f);
            mStartHourWheelView.setEnabled(true);
            mEndHourWheelView.setEnabled(true);
        }
    }

    private void updateEndHourWheelWhenStartHourChanged() {
        // Guards calls made before initHourWheel has found the start wheel.
        if (mStartHourWheelView != null) {
            int currentItem = mStartHourWheelView.getCurrentItem();
            //选择全天时,隐藏结束时间选择
            if (currentItem == 0) {
                // The end wheel's adapter is left as is while hidden; calculateSelectedRestTime
                // does not read it for all-day.
                hideEndHourWheelView();
            } else {
                showEndHourWheelView();
                // For example, a start of 14 gives end items 15 to 21.
                setEndHourWheelViewAdapter(HourAdapter.getHourAdpterViaTimeSpan(mParent, getStartHour() + 1, DEFAULT_MAX_HOUR, false));
            }
        }
    }

    private void setStartHourWheelViewAdapter(HourAdapter adapter) {
        mStartHourWheelAdapter = adapter;
        mStartHourWheelView.setViewAdapter(mStartHourWheelAdapter);
    }

    private void setEndHourWheelViewAdapter(HourAdapter adapter) {
        // Remembers the current end hour before the swap. On the first adapter it is 0, which
        // matches no end item (all are 11 or more), so setEndHour moves nothing.
        int endHour = mEndHourWheelAdapter == null ? 0 : getEndHour();

        mEndHourWheelAdapter = adapter;
        mEndHourWheelView.setViewAdapter(mEndHourWheelAdapter);

        // 尝试定位到之前选中
        setEndHour(endHour);
    }

    private void showEndHourWheelView() {
        mSeperatorView.setVisibility(View.VISIBLE);
        mEndHourWheelView.setVisibility(View.VISIBLE);
    }

    private void hideEndHourWheelView() {
        mSeperatorView.setVisibility(View.INVISIBLE);
        mEndHourWheelView.setVisibility(View.INVISIBLE);
    }

    /**
     * createHourArray yields ascending distinct values, so at most one item matches.
     */
    private void setEndHour(int endHour) {
        int endHourItemCount = mEndHourWheelAdapter.getItemsCount();
        for (int i = 0; i < endHourItemCount; i++) {
            if (mEndHourWheelAdapter.getItemValue(i) == endHour) {
                mEndHourWheelView.setCurrentItem(i, false);
                break;
            }
        }
    }

    private int getStartHour() {
        // Returns -1 when the start wheel is on the all-day item.
        return mStartHourWheelAdapter.getItemValue(mStartHourWheelView.getCurrentItem());
    }

    private int getEndHour() {
        return mEndHourWheelAdapter.getItemValue(mEndHourWheelView.getCurrentItem());
    }

    /**
     * Three cases: the anytime day makes both ends the sentinel; all-day (-1) gives 10:00 to
     * 21:00; otherwise the chosen hours are used. Start and end are separate clones of the day
     * calendar, with only HOUR_OF_DAY changed.
     */
    private TimeSpan calculateSelectedRestTime() {
        TimeSpan timeSpan = new TimeSpan();
        Calendar start = getCurDayCalendar();

        if (start == ANYTIME_CALENDAR) {
            timeSpan.setStartCalendar(ANYTIME_CALENDAR);
            timeSpan.setEndCalendar(ANYTIME_CALENDAR);
        } else {
            int startHour = getStartHour();
            if (startHour == -1) {
                timeSpan.setStartCalendar((Calendar) start.clone());
                timeSpan.getStartCalendar().set(Calendar.HOUR_OF_DAY, DEFAULT_MIN_HOUR);
                timeSpan.setEndCalendar((Calendar) start.clone());
                timeSpan.getEndCalendar().set(Calendar.HOUR_OF_DAY, DEFAULT_MAX_HOUR);

            } else {
                timeSpan.setStartCalendar((Calendar) start.clone());
                timeSpan.getStartCalendar().set(Calendar.HOUR_OF_DAY, startHour);
                timeSpan.setEndCalendar((Calendar) start.clone());
                timeSpan.getEndCalendar().set(Calendar.HOUR_OF_DAY, getEndHour());
            }
        }

        return timeSpan;
    }

    protected Calendar getCurDayCalendar() {
        // Returns null before onCreateView; calculateSelectedRestTime runs only from the confirm
        // button, after the adapter exists.
        if (mDayWheelAdapter == null) return null;
        int index = mDayWheelView.getCurrentItem();
        Calendar calendarByIndex = mDayWheelAdapter.getCalendarByIndex(index);

        return calendarByIndex;
    }

    public TimeSpan getSelectedTimeSpan() {
        return mSelectedTimeSpan;
    }

    /**
     * Read by DayArrayAdapter.getItemsCount together with the start offset.
     */
    public void setShowDayCount(int showDayCount) {
        this.mShowDayCount = showDayCount;
    }

    public boolean hasAnytimeHeader() {
        return hasAnytimeHeader;
    }

    /**
     * Shifts every day index by one, so it must be set before onCreateView for the initial day
     * item to be right.
     */
    public void setHasAnytimeHeader(boolean hasAnytimeHeader) {
        this.hasAnytimeHeader = hasAnytimeHeader;
    }

    public void setSelectedTimeSpan(TimeSpan selectedTimeSpan) {
        this.mSelectedTimeSpan = selectedTimeSpan;
    }

    public void clearSelectedTimeSpan() {
        this.mSelectedTimeSpan = null;
    }

    public void setCaption(int titleResId) {
        catptionResId = titleResId;
    }

    static class HourSpanArrayHelper {
        public static final int ALL_DAY = -1;
        static final int MIN_HOUR = 0;
        static final int MAX_HOUR = 23;

        public static int[] createHourArray(int minHour, int maxHour, boolean hasAllDayItem) {
            return createHourArray(minHour, maxHour, null, hasAllDayItem);
        }

        /**
         * minHour is raised to at least 0, and maxHour is clamped to [minHour, 23]. (10, 20, null,
         * true) gives [-1, 10, 11, ..., 20], 12 items. (10, 14, {12, 13}, false) allocates 5
         * slots, fills 10, 11, 14 and trims to 3.
         */
        public static int[] createHourArray(int minHour, int maxHour, int[] removes, boolean hasAllDayItem) {
            minHour = minHour < MIN_HOUR ? MIN_HOUR : minHour;
            maxHour = maxHour < minHour ? minHour : (maxHour > MAX_HOUR ? MAX_HOUR : maxHour);

            int firstItemIndexOffset = hasAllDayItem ? 1 : 0;
            int insertItemCount = maxHour - minHour + 1;
            int[] hourArray = new int[insertItemCount + firstItemIndexOffset];
            if (hasAllDayItem) {
                hourArray[0] = ALL_DAY;
            }

            // Duplicates in removes have no extra effect, since each hour is only tested for
            // presence.
            if (removes != null && removes.length != 0) {
                int count = 0;
                for (int i = 0; i < insertItemCount; i++) {
                    int curHour = i + minHour;
                    int j = 0;
                    for (; j < removes.length; j++) {
                        if (removes[j] == curHour) {
                            break;
                        }
                    }

                    //没找到,则赋值数组,否则不赋值
                    if (j == removes.length) {
                        hourArray[count + firstItemIndexOffset] = curHour;
                        //数组已赋值数+1
                        count++;
                    }
                }

                // 清除多余数据
                hourArray = Arrays.copyOf(hourArray, count + firstItemIndexOffset);
            } else {
                for (int i = 0; i < insertItemCount; i++) {
                    hourArray[i + firstItemIndexOffset] = i + minHour;
                }
            }

            return hourArray;
        }
    }

    /**
     * Day items: with the header, index 0 is the anytime item; each later index is a day offset
     * from mInitCalendar.
     */
    private class DayArrayAdapter extends AbstractWheelTextAdapter {

        protected DayArrayAdapter(Context context) {
            super(context, R.layout.view_time_picker_week_day, 0);
            setItemTextResource(R.id.time2_monthday);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView weekT = (TextView) view.findViewById(R.id.time2_weekday);
            TextView monthDayT = (TextView) view.findViewById(R.id.time2_monthday);

            Calendar newCalendar = getCalendarByIndex(index);
            // Each item's tag holds its calendar, which is the sentinel for the header.
            if (hasAnytimeHeader() && index == 0) {
                weekT.setText("");
                monthDayT.setText(ANYTIME_HEADRE_STRING_RES_ID);
                view.setTag(newCalendar);
            } else {
                // A day matching the current date shows "Today"; others show the locale's weekday
                // abbreviation above an MM-dd date.
                if (Utils.isSameDay(newCalendar, Calendar.getInstance(Locale.CHINA))) {
                    weekT.setText("");
                    monthDayT.setText("Today");
                } else {
                    SimpleDateFormat sdf_week = new SimpleDateFormat("EEE", LocaleUtils.getLocale());
                    weekT.setText(sdf_week.format(newCalendar.getTime()));

                    SimpleDateFormat sdf_monthDay = new SimpleDateFormat("MM-dd", Locale.CHINA);
                    monthDayT.setText(sdf_monthDay.format(newCalendar.getTime()));
                }

                view.setTag(newCalendar);
            }

            return view;
        }

        public Calendar getCalendarByIndex(int index) {
            // With the header, index 3 maps to a 2-day offset from mInitCalendar.
            if (hasAnytimeHeader()) {
                if (index == 0) {
                    return ANYTIME_CALENDAR;
                } else {
                    index -= 1;
                }
            }

            return Utils.cloneCalendarWithOffset(mInitCalendar, index);
        }

        @Override
        public int getItemsCount() {
            // There are always more than mInitStartDisplayDayOffset days. Example: day count 4,
            // offset 2, header on gives 5 items.
            int sz = Math.max(mShowDayCount, mInitStartDisplayDayOffset + 1);
            return sz + (hasAnytimeHeader() ? 1 : 0);
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Empty because getItem fills both text views itself.
            return "";
        }
    }

    /**
     * The start and end wheels use different item layouts; item values come straight from
     * mHourArray.
     */
    static class HourAdapter extends AbstractWheelTextAdapter {
        int[] mHourArray;

        protected HourAdapter(Context context, int[] curentHourArray, boolean isStartHour) {
            super(context, isStartHour ? R.layout.view_time_picker_start_hour_min : R.layout.view_time_picker_end_hour_min, 0);
            setItemTextResource(R.id.hourOrMin);
            mHourArray = curentHourArray;
        }

        @Override
        public int getItemsCount() {
            return mHourArray == null ? 0 : mHourArray.length;
        }

        public int getItemValue(int index) {
            // There is no bounds check; the index must be below getItemsCount.
            return mHourArray[index];
        }

        @Override
        protected CharSequence getItemText(int index) {
            // -1 shows the whole-day label in English or Chinese by locale; other hours show as
            // two digits with :00, so 9 becomes "09:00".
            return getItemValue(index) == HourSpanArrayHelper.ALL_DAY ? (LocaleUtils.isLocaleEnglish() ? ALL_DAY_DISPLAY_STRING_EN : ALL_DAY_DISPLAY_STRING) : String.format(Locale.CHINA, HOUR_DISPLAY_FORMAT, getItemValue(index));
        }

        public static HourAdapter getHourAdpterViaTimeSpan(Context context, int startHour, int endHour, boolean isStartHour) {
            // This overload never adds the all-day item.
            return getHourAdpterViaTimeSpan(context, startHour, endHour, false, isStartHour);
        }

        public static HourAdapter getHourAdpterViaTimeSpan(Context context, int startHour, int endHour, boolean hasAllDayItemd, boolean isStartHour) {
            return new HourAdapter(context, HourSpanArrayHelper.createHourArray(startHour, endHour, hasAllDayItemd), isStartHour);
        }
    }
}
