/*
 * A time picker built as a row of an hour wheel, a ":" label and a minute wheel. Hours run from
 * mStartHour to mEndHour inclusive, shown as two-digit 24-hour numbers or as AM/PM labels. Minutes
 * are either all 60 values or the quarter hours 00, 15, 30 and 45. Every setter stores its clamped
 * value and calls updateViews, which rebuilds both adapters and selects the current rows;
 * getSelectedHourMin turns the selected rows back into an hour and a minute.
 */
package com.evlanix.android.gui.dateselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.evlanix.android.R;
import com.evlanix.android.locale.LocaleUtils;

public class HourMinWheelView extends LinearLayout {

	/**
	 * Two-digit, zero-padded number with two spaces on each side, e.g. 5 becomes "  05  ".
	 */
	protected static String DEFAULT_NUMBER_FORMAT = "  %02d  ";
	protected static String DEFAULT_AM_FORMAT = "  上午 %02d  ";
	protected static String DEFAULT_AM_FORMAT_EN = "  AM %02d  ";
	protected static String DEFAULT_PM_FORMAT = "  下午 %02d  ";
	protected static String DEFAULT_PM_FORMAT_EN = "  PM %02d  ";

	protected Context mContext;

	protected String mSeperator = ":";

	/**
	 * Padding of the separator label on all sides, in pixels.
	 */
	protected int mDefaultMarggin = 5;

	/**
	 * Passed to setTextSize, which reads it as scaled pixels (sp).
	 */
	protected int mDefaultTextSize = 16;

	private WheelVerticalView mHourWheelView;
	private WheelVerticalView mMinHourWheelView;

	private int mStartHour;
	private int mEndHour;

	/**
	 * Holds an hour value, not a row index; updateViews selects row mCurHour - mStartHour.
	 */
	private int mCurHour;

	/**
	 * Holds a row index into the minute array, not a minute value: with quarter hours, row 2 means
	 * 30 minutes.
	 */
	private int mCurMinute;

	private HourType mHourType; 

	private MinType mMinType;

	private String amFormat;
	private String pmFormat;

	/**
	 * Defaults are hours 10 to 20, 24-hour labels, quarter-hour minutes and the Chinese AM/PM
	 * formats, which initUIs replaces with English ones for an English locale.
	 */
	public HourMinWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mStartHour = 10;
		mEndHour = 20;
		mCurHour = mStartHour;
		mCurMinute = 0;
		mHourType = HourType.TYPE_24;
		mMinType = MinType.FIFTEEN;
		amFormat = DEFAULT_AM_FORMAT;
		pmFormat = DEFAULT_PM_FORMAT;
		
		initUIs(context);
	}

	public HourMinWheelView(Context context) {
		this(context, null);
	}

	public HourMinWheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initUIs (Context context) {

		mContext = context;

		if (LocaleUtils.isLocaleEnglish()) {
			amFormat = DEFAULT_AM_FORMAT_EN;
			pmFormat = DEFAULT_PM_FORMAT_EN;
		}
		
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		
		mHourWheelView = new WheelVerticalView(context);
		mMinHourWheelView = new WheelVerticalView(context);

		initWheel(mHourWheelView);
		initWheel(mMinHourWheelView);

		// Both wheels share this params object; the separator gets zero width and weight 1, so it
		// takes the leftover width between them.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		addView(mHourWheelView, params);

		TextView middleTextView = new TextView(context);
		middleTextView.setText(mSeperator);
		middleTextView.setGravity(Gravity.CENTER);
		middleTextView.setPadding(mDefaultMarggin, mDefaultMarggin, mDefaultMarggin, mDefaultMarggin);
		middleTextView.setTextSize(mDefaultTextSize);
		middleTextView.setTextColor(0xff707070);
		LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		addView(middleTextView, layoutParams);

		addView(mMinHourWheelView, params);

		updateViews();

	}

	public void updateViews () {

		String[] hours = getHourArray(mStartHour, mEndHour, mHourType);
		ArrayWheelAdapter<String> hourAdapter = new ArrayWheelAdapter<String> (mContext, hours);
		hourAdapter.setItemResource(R.layout.view_time_picker_wheel_hourmin);
		hourAdapter.setItemTextResource(R.id.hourOrMin);
		mHourWheelView.setViewAdapter(hourAdapter);
		// mCurHour is clamped to at least mStartHour by setStartHour and starts equal to it, so
		// this row index is never negative.
		mHourWheelView.setCurrentItem(Math.abs(mCurHour - mStartHour));

		String [] mins = getMinuteArray(mMinType);
		ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(mContext, mins);
		minAdapter.setItemResource(R.layout.view_time_picker_wheel_hourmin);
		minAdapter.setItemTextResource(R.id.hourOrMin);
		mMinHourWheelView.setViewAdapter(minAdapter);
		mMinHourWheelView.setCurrentItem(mCurMinute);

	}

	/**
	 * Clamps the start to at least 0, the end into start..24 and the current hour into start..end.
	 * Example: (-2, 30, 5) gives start 0, end 24 and current 5, which makes a 25-row hour wheel.
	 */
	public void setStartHour(int min, int max, int curHour) {
		mStartHour = (min < 0 ? 0 : min);
		max = (max < mStartHour ? mStartHour : (max > 24 ? 24 : max));
		mEndHour = max;
		curHour = (curHour < mStartHour ? mStartHour : (curHour > mEndHour ? mEndHour : curHour));
		mCurHour = curHour;
		updateViews();
	}

	public void setCurMinute(int curMin) {
		// Clamps to 0..59; with quarter hours the row is curMin / 15, so 40 selects row 2 (30
		// minutes).
		curMin = (curMin >= 59 ? 59 : (curMin < 0 ? 0 : curMin));
		mCurMinute =  (mMinType != MinType.NORMAL ? curMin / 15 : curMin);
		updateViews();
	}

	public void setHourType(HourType type) {
		mHourType = type;
		updateViews();
	}

	public void setMinType(MinType type) {
		mMinType = type;
		if (mMinType == MinType.FIFTEEN && mCurMinute >= 3) {
			mCurMinute = mCurMinute / 15;
		}
		updateViews();
	}

	public HourMin getSelectedHourMin() {		
		// Example: with start 10, hour row 3 and quarter-hour row 2, the result is 13:30.
		int hour = mHourWheelView.getCurrentItem() + mStartHour;
		int min = (mMinType == MinType.NORMAL ? mMinHourWheelView.getCurrentItem() : (mMinHourWheelView.getCurrentItem() * 15));
		return new HourMin (hour, min);
	}

	public class HourMin {
		int hour;
		int min;
		public HourMin (int hour, int min) {
			this.hour = hour;
			this.min = min;
		}
		public int getHour() { return hour; }
		public int getMin() { return min; }
	}

	public enum MinType {
		NORMAL, FIFTEEN
	}

	public enum HourType {
		TYPE_12, TYPE_24
	}

	/**
	 * The array order matches the row scheme used by setCurMinute and getSelectedHourMin.
	 */
	private String [] getMinuteArray(MinType type) {
		String [] secondsList;
		if (type == MinType.NORMAL) {
			secondsList = new String[60];
			for (int i = 0; i < secondsList.length; i++) {
				secondsList[i] = String.format(DEFAULT_NUMBER_FORMAT, i);
			}
		} else {
			secondsList = new String[4];
			for (int i = 0; i < secondsList.length; i++) {
				secondsList[i] = String.format(DEFAULT_NUMBER_FORMAT, i * 15);
			}
		}
		return secondsList;
	}

	private String [] getHourArray(int startHour, int endHour, HourType hourType) {

		String [] hourList;

		// An invalid range gives an empty wheel instead of throwing.
		if (startHour < 0 || endHour < 0 || startHour > endHour) {
			hourList = new String[0];
		} else {
			// The range is inclusive, so 10 to 20 yields 11 rows.
			hourList = new String[endHour-startHour + 1];
			for (int i = 0; i < hourList.length; i++) {
				if (hourType == HourType.TYPE_24) {
					hourList[i] = String.format(DEFAULT_NUMBER_FORMAT, startHour + i);
				} else {
					// Hours up to 12 use the AM format unchanged, and later hours use the PM
					// format minus 12; in English, 12 shows as AM 12 and 13 as PM 01.
					hourList[i] = (startHour + i <= 12 ? String.format(amFormat, startHour + i) : String.format(pmFormat, startHour + i - 12));
				}
			}			
		}		
		return hourList;		
	}

	/**
	 * Both wheels get the same setup: three visible rows, no wrap-around, the same bound drawable
	 * and a decelerating scroll.
	 */
	private void initWheel(WheelVerticalView wheel) {
		wheel.setVisibleItems(3);
		wheel.setCyclic(false);
		wheel.setBoundDrawable(mContext.getResources().getDrawable(R.drawable.black_bound_round_rect));
		wheel.setInterpolator(new DecelerateInterpolator(5));
	}

}
