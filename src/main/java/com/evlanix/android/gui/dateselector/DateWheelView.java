/*
 * A vertical wheel listing consecutive days from a chosen start date, optionally preceded by a
 * header row that means no date is chosen. The inner DayArrayAdapter builds each row's Calendar
 * from mMinCalendar and the row index and stores it as the row view's tag. getSelectedCalendar
 * reads that tag back, and the changing listener forwards it to OnDateChangedListener while the
 * wheel turns. setStartDay rebuilds the adapter and selects the offset row.
 */
package com.evlanix.android.gui.dateselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.evlanix.android.R;
import com.evlanix.android.locale.LocaleUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateWheelView extends WheelVerticalView {

	// 返回该值即表示未选择
	public static final Calendar UNCHOOSED = Calendar.getInstance(Locale.CHINA);

	protected Context mContext;

	/**
	 * Default number of selectable days, copied into mShowDaysCount by the instance initializer.
	 */
	protected int mDefaultShowDaysCount = 60;

	private Calendar mMinCalendar;
	private int mStartOffset;
	private int mShowDaysCount;
	private boolean mShowUnchooseHeader;
	private String mUnchooseHeader;

	private OnDateChangedListener mOnDateChangedListener;
	public interface OnDateChangedListener {
		void onDateChanged(Calendar date);
	}

	public DateWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUIs(context);
	}

	public DateWheelView(Context context) {
		this(context, null);
	}

	public DateWheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	{
		// The instance initializer runs after the superclass constructor returns and before
		// initUIs, so these defaults are in place when setStartDay(null, 0) builds the first
		// adapter.
		mMinCalendar = Utils.initCalendar(Calendar.getInstance(Locale.CHINA));
		mStartOffset = 0;
		mShowDaysCount = mDefaultShowDaysCount;
		mShowUnchooseHeader = false;
		mUnchooseHeader = "------";
	}


	private void initUIs(Context context) {

		mContext = context;

		setVisibleItems(3);
		setInterpolator(new DecelerateInterpolator(5));
		mBoundDrawable = context.getResources().getDrawable(R.drawable.black_bound_round_rect);

		addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

				if (mOnDateChangedListener != null) {
					mOnDateChangedListener.onDateChanged(getSelectedCalendar());
				} 

			}
		});

		// Starts at the current date with no offset, so a new wheel always has an adapter.
		setStartDay(null, 0);		
	}

	/**
	 * 更改日历开始显示日期
	 * 
	 * @param startDay 
	 * 			起始显示日期
	 * @param offset 
	 * 			第一条显示日期相对起始显示日期偏移量. 例如今天 后天开放点餐，如果开始显示日期为 startDay 并没有电视用餐，则offset为2
	 */
	public void setStartDay(Calendar startDay, int offset) {
		if (startDay == null) {
			startDay = Calendar.getInstance(Locale.CHINA);
		} 

		mMinCalendar = Utils.initCalendar(startDay);
		// Negative offsets become 0; the offset is the row selected first.
		mStartOffset = (offset < 0 ? 0 : offset);
		updateViews();
	}

	private void updateViews() {
		setViewAdapter(new DayArrayAdapter(mContext));
		// Without a header, the row index equals the day offset from mMinCalendar.
		setCurrentItem(mStartOffset);
	}

	/**
	 * 设置可选日期天数，默认为60天
	 * 
	 * @param showDaysCount
	 */
	public void setShowDaysCount(int showDaysCount) {
		// Zero or negative counts are ignored; the adapter is not rebuilt here, only by
		// setStartDay.
		if (showDaysCount > 0) {
			mShowDaysCount = showDaysCount;
		}
	}

	/**
	 * Builds the row view for the current index through the adapter and returns the Calendar in
	 * its tag, or UNCHOOSED for the header row.
	 */
	public Calendar getSelectedCalendar() {
		int index = getCurrentItem();

		Calendar calendar = null;
		if (index == 0 && mShowUnchooseHeader) {
			calendar = UNCHOOSED;
		} else {
			View textView = getViewAdapter().getItem(index, null, null);			
			calendar = (Calendar) textView.getTag();
		}

		return calendar;
	}

	public void setOnDateChangedListener(OnDateChangedListener l) {
		mOnDateChangedListener = l;
	}

	/**
	 * Only stores the flag; rows built afterwards read it.
	 */
	public void setShowUnchooseHeader(boolean showUnchooseHeader) {
		mShowUnchooseHeader = showUnchooseHeader;
	}

	public void setUnchooseHeader(String header) {
		mUnchooseHeader = header;
	}

	/**
	 * Time day adapter
	 */
	private class DayArrayAdapter extends AbstractWheelTextAdapter {

		protected DayArrayAdapter(Context context) {
			super(context, R.layout.view_time_picker_weekday, NO_RESOURCE);
			setItemTextResource(R.id.time2_monthday);
		}

		@Override 
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);

			// With the header shown, row 0 is the header and row i is day i - 1, so row 3 maps to
			// two days after mMinCalendar.
			Calendar calendar = Utils.cloneCalendarWithOffset(mMinCalendar, mShowUnchooseHeader ? index - 1 : index);

			Calendar today = Calendar.getInstance(Locale.CHINA);
			String weekdayLabel = "";
			String montdayLabel = "";
			if (index == 0 && mShowUnchooseHeader) {
				weekdayLabel = mUnchooseHeader;
			} else {
				// A row for the current date shows the localized today string instead of its
				// weekday name.
				weekdayLabel = (Utils.isSameDay(calendar, today) ? DateWheelView.this.getContext().getString(R.string.today) : getWeekDayString(calendar));				
				montdayLabel = getMonthDayString(calendar);
			}

			TextView tv_weekday = (TextView)view.findViewById(R.id.time2_weekday);
			tv_weekday.setText(weekdayLabel);
			TextView tv_monthday = (TextView)view.findViewById(R.id.time2_monthday);
			tv_monthday.setText(montdayLabel);
			view.setTag(calendar);

			return view;
		}

		private String getWeekDayString(Calendar calendar) {
			// Weekday names follow the app locale from LocaleUtils, while the month-day label
			// always uses the MM-dd pattern.
			DateFormat format = new SimpleDateFormat("E", LocaleUtils.getLocale()); 
			return format.format(calendar.getTime());
		}

		private String getMonthDayString(Calendar calendar) {
			DateFormat format = new SimpleDateFormat("MM-dd", Locale.CHINA); 
			return format.format(calendar.getTime());
		}

		@Override
		public int getItemsCount() {
			// At least mShowDaysCount rows, and enough for the offset row to exist: 60 days with
			// offset 75 gives 75 rows.
			return Math.max(mShowDaysCount, Math.abs(mStartOffset));
		}

		@Override
		protected CharSequence getItemText(int index) {
			// No text is supplied here because getItem sets both TextViews itself after the base
			// class builds the row.
			return "";
		}
		
	}

}
