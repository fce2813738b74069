/*
 * A FrameLayout that lays lesson blocks out as absolutely positioned child views on a grid of day
 * columns and half-hour rows covering 10:00 to 21:00. setStartTime fixes the time window;
 * updateTimeBlocks or addTimeBlock picks a colour and label per block type, then hands off to a
 * builder that turns the start time into x/y and the length into a height. Blocks that cannot be
 * placed while the grid still has no width are queued and retried from onDraw. Touch coordinates
 * recorded during event dispatch let getTouchedTime turn a tap back into a time, and clicks go to
 * the OnTimeClickListener with the block found in the view maps.
 */
package com.evlanix.valtevo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.LessonBlock;
import com.evlanix.valtevo.view.lessonblocks.LessonBlockView;
import com.evlanix.valtevo.view.lessonblocks.LessonBlockViewFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LessonTimeTableGrid extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

	Context mContext;
	/**
	 * Raw column count; getDaysInGrid clamps it, but calculateColumnWidth and getTouchedTime read
	 * it as stored.
	 */
	int mDaysInGrid = 4;
	/**
	 * Gap between columns as a fraction of a column width; one gap sits before each column and one
	 * after the last.
	 */
	final float COLUMN_SPACE_FACTOR = 0.1f;
	/**
	 * 11 hours of half-hour slots give 22 rows, plus half a row of margin above and below the
	 * slots.
	 */
	final int ROW_LINE_COUNT = 23;

	Calendar mStartTime = null;
	Calendar mEndTime = null;

	LessonTimeTable.OnTimeClickListener mTimeClickListener = null;
	/**
	 * Blocks whose view could not be built because the grid had no width yet; addPendingBlocks
	 * retries them after a draw.
	 */
	ArrayList<LessonBlock> mPendingLessonBlock = new ArrayList<LessonBlock>();
	/**
	 * Start time of each placed view, used by removeViewByTime.
	 */
	HashMap<View, Calendar> mViewToTime = new HashMap<View, Calendar>();
	/**
	 * Block behind each placed view, passed to the click listener and used by removeViewByBlock.
	 */
	HashMap<View, LessonBlock> mViewToBlock = new HashMap<View, LessonBlock>();
	
	public LessonTimeTableGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initThis(context);
	}
	
	public LessonTimeTableGrid(Context context) {
		super(context);
		initThis(context);
	}
	
	public LessonTimeTableGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThis(context);
	}
	
	public LessonTimeTable.OnTimeClickListener getTimeClickListener() {
		return mTimeClickListener;
	}

	public void setTimeClickListener(LessonTimeTable.OnTimeClickListener mTimeClickListener) {
		this.mTimeClickListener = mTimeClickListener;
	}

	/**
	 * Last touch position in this view's coordinates, set by onInterceptTouchEvent and
	 * onTouchEvent and read by getTouchedTime.
	 */
	float mTouchX = 0;
	float mTouchY = 0;

	protected void initThis(Context context) {
		mContext = context;
		setOnClickListener(this);
		setOnLongClickListener(this);
		// A ViewGroup skips onDraw by default; onDraw must run so that pending blocks get retried.
		setWillNotDraw(false);
	}
	
	public void setStartTime(Calendar startTime) {
		// Works on a clone set to 10:00:00.000 on the given day, so the caller's Calendar is left
		// unchanged. This must be called before any block is added or any touch is handled,
		// because every position uses mStartTime.
		mStartTime = (Calendar)startTime.clone();
	    mStartTime.set(Calendar.HOUR_OF_DAY, 10);
	    mStartTime.set(Calendar.MINUTE, 0);
	    mStartTime.set(Calendar.SECOND, 0);
	    mStartTime.set(Calendar.MILLISECOND, 0);
	    
		mEndTime = (Calendar)mStartTime.clone();
		// End is 21:00 on the last day: with 4 days, ((4-1)*24+11)*60 = 4980 minutes after the
		// start. Call setDaysInGrid first, or the end is computed from the old count.
		mEndTime.add(Calendar.MINUTE, ((getDaysInGrid()-1)*24+11)*60);
	}
 
	public boolean isTimeExpired(Calendar checking) {
		// Compares against the current clock, so the answer changes as time passes.
		return checking.before(Calendar.getInstance());
	}
	
	public boolean isTimeInGrid(Calendar checking) {
        // A time counts only if it lies between mStartTime and mEndTime inclusive and its hour is
        // 10 to 20. A time of exactly 21:00 on the last day equals mEndTime but is still rejected
        // by the hour test.
        int hour = checking.get(Calendar.HOUR_OF_DAY);
		return !(checking.before(mStartTime)
				|| checking.after(mEndTime)
				|| hour < 10 || hour >=21) ;
	}
	
	public void removeViewByTime(Calendar time) {
		// Iterator.remove is used so that entries can be dropped during the loop. Every view whose
		// start time has the same instant is removed, not just the first.
		Iterator<Map.Entry<View, Calendar>> it = mViewToTime.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<View, Calendar> entry = it.next();
			if (time.compareTo(entry.getValue())==0) {
				View v = entry.getKey();
				it.remove();
				mViewToBlock.remove(v);
				removeView(v);
			}
		}
	}
	
	public void removeViewByBlock(LessonBlock block) {
		Set<Map.Entry<View, LessonBlock>> entries = mViewToBlock.entrySet();
		// Only the first matching view is removed. The break is needed because mViewToBlock is
		// changed inside the for-each, and going on with the loop would hit a
		// ConcurrentModificationException.
		for (Map.Entry<View, LessonBlock> entry : entries) {
			if (!block.equals(entry.getValue())) {
				continue;
			}
			View v = entry.getKey();
			mViewToTime.remove(v);
			mViewToBlock.remove(v);
			removeView(v);
			break;
		}
	}
	

	public List<View> updateTimeBlocks(List<LessonBlock> blocks) {
    	// Replaces everything: all child views, both maps and the pending queue. The returned list
    	// lines up with the input and holds null for blocks outside the grid or not yet placeable.
    	// A null list leaves the grid empty.
    	removeAllViews();
    	mViewToBlock.clear();
    	mViewToTime.clear();
    	mPendingLessonBlock.clear();
    	ArrayList<View> ret = new ArrayList<View>();
    	if(null!=blocks) {
    		for (LessonBlock block : blocks) {
    			ret.add(addTimeBlock(block));
    		}
    	}
		
    	return ret;
	}
	
	public View addTimeBlock(LessonBlock block) {
		View v = null;
		// Blocks outside the grid are dropped with no view and are not queued, unlike blocks that
		// fail later.
		if (!isTimeInGrid(block.getStartTime())) {
			return v;
		}
		int blockBgColor;
		
		// Default colour: gray unless the type is an ordering, demo-ordering or plain lesson that
		// has not ended yet; the switch below may override it.
		if ((block.getBlockType() != LessonBlock.T_ORDERING_LESSON
				&& block.getBlockType() != LessonBlock.T_ORDERING_DEMO_LESSON
				&& block.getBlockType() != LessonBlock.T_LESSON)
				|| isTimeExpired(block.getEndTime())) {
			blockBgColor = getResources().getColor(R.color.gray_color);
		} else {
			blockBgColor = getResources().getColor(R.color.blue_color);
		}
		
		// set block and icon color according to block type
		String text = "";
		int iconBgColor = blockBgColor;
		Context context =  getContext();
		// Chooses a label per type. Some cases also replace the colours and overwrite the block's
		// own icon-text type, which decides the builder used below.
		switch (block.getBlockType()) {
			case LessonBlock.T_ORDERING_LESSON:
				text = context.getString(R.string.to_order);
				break;

			case LessonBlock.T_ORDERING_DEMO_LESSON:
				text = context.getString(R.string.demo);
				break;

			case LessonBlock.T_SELLER_BUSY:
				text = context.getString(R.string.lesson_set);
				break;

		case LessonBlock.T_SELLER_OFF:
			blockBgColor = getResources().getColor(R.color.lesson_table_seller_off_area_bg);
			iconBgColor = mContext.getResources().getColor(R.color.lesson_table_seller_off_icon_bg);
			block.setIconTextType(LessonBlock.IconTextType.ICON_TEXT_FILL);
			text = context.getString(R.string.off_time);
			break;

		case LessonBlock.T_REST_AVALIABLE_SETTLE:
			blockBgColor = getResources().getColor(R.color.lesson_table_seller_on_area_bg);
			iconBgColor =  getResources().getColor(R.color.lesson_table_seller_on_icon_bg);
			block.setIconTextType(LessonBlock.IconTextType.ICON_TEXT_FILL);
			text = context.getString(R.string.avaliable);
			break;

		case LessonBlock.T_REST_HAS_LESSON:
			blockBgColor = getResources().getColor(R.color.lesson_table_seller_occupied_area_bg);
			iconBgColor = mContext.getResources().getColor(R.color.lesson_table_seller_occupied_icon_bg);
			block.setIconTextType(LessonBlock.IconTextType.ICON_TEXT_FILL);
			text = context.getString(R.string.has_lesson);
			break;

		case LessonBlock.T_REST_TIME_PAST:
		case LessonBlock.T_REST_SETTLE:
			// 0 is a fully transparent ARGB colour, so these blocks draw no background.
			blockBgColor = 0;
			block.setIconTextType(LessonBlock.IconTextType.NORMAL);
			break;

			case LessonBlock.T_SELF_ORDERED:
				text = context.getString(R.string.to_pay);
				break;

			case LessonBlock.T_SELF_BOUGHT:
				text = context.getString(R.string.bought);
				break;

			case LessonBlock.T_SELF_BOUGHT_OTHER:
			case LessonBlock.T_SELF_ORDERED_OTHER:
				text = context.getString(R.string.conflict);
				break;

			case LessonBlock.T_SOLD_LESSON:
				text = context.getString(R.string.sold);
				break;

			case LessonBlock.T_SELF_SALE:
				text = context.getString(R.string.self_sold);
				break;

			case LessonBlock.T_SELF_SALE_OTHER:
				text = context.getString(R.string.conflict);
				break;

			case LessonBlock.T_SELF_SOLD_LESSON:
				blockBgColor =  getResources().getColor(R.color.green_color);
				text = block.getBlockText();
				break;

			case LessonBlock.T_SELF_BOUGHT_WAIT_TO_TAKE:
			case LessonBlock.T_SELF_BOUGHT_WAIT_TO_CONFIRM:
				blockBgColor =  getResources().getColor(R.color.blue_color);
				text = block.getBlockText();
				break;

			case LessonBlock.T_SELF_BOUGHT_EXPIRED:
				blockBgColor =  getResources().getColor(R.color.gray_color);
				text = block.getBlockText();
				break;

			default:
				break;
		}
		 
		// The two lesson types get a view from LessonBlockViewFactory; all other types get a view
		// built here from colours and text.
		if (block.getBlockType() != LessonBlock.T_SELF_SOLD_LESSON && block.getBlockType() != LessonBlock.T_LESSON_TO_JOIN)
		 v = addTimeBlock(block.getStartTime(),block.getTimeSpanByMinutes(), blockBgColor
				 , iconBgColor, text, block.getIconTextType());

		if ((block.getBlockType() == LessonBlock.T_SELF_SOLD_LESSON)
				|| (block.getBlockType() == LessonBlock.T_LESSON_TO_JOIN)) {
			v = addLessonBlockView(block);
		}
		
		// A null view here means the grid had no width yet or the factory gave no view; the block
		// is queued once, using equals to check for an existing entry, and retried after the next
		// draw.
		if (null != v)
			mViewToBlock.put(v, block);
		else {
			if (mPendingLessonBlock.indexOf(block) < 0)
				mPendingLessonBlock.add(block);
		}
		
		return v;
	}
	
	public View addTimeBlock(Calendar startTime, int timeSpanByMinute, int blockBgColor
			, int iconBgColor
							, String text, LessonBlock.IconTextType iconTextType) {
		
		// ICON_TEXT and ICON_TEXT_FILL get a label strip; NORMAL, and any other value, gets a
		// plain coloured TextView.
		if (iconTextType == LessonBlock.IconTextType.ICON_TEXT)
			return addIconTextTimeBlock(startTime, timeSpanByMinute, blockBgColor, iconBgColor, text);
		else if (iconTextType == LessonBlock.IconTextType.ICON_TEXT_FILL)
			return addIconTextFillTimeBlock(startTime, timeSpanByMinute, blockBgColor, iconBgColor, text);

		return addNormalTimeBlock(startTime, timeSpanByMinute, blockBgColor, text);
	}
	
	protected View addLessonBlockView(final LessonBlock block) {
		Calendar startTime = block.getStartTime();
		if (!isTimeInGrid(startTime)) {
			throw new RuntimeException("Invalid star time:" + com.evlanix.net.Utility.formatTimeAsServerFormat(startTime)
					+ " timeRange:" + com.evlanix.net.Utility.formatTimeAsServerFormat(mStartTime) + " <> " + com.evlanix.net.Utility.formatTimeAsServerFormat(mEndTime));
		}
		
		// Below one pixel the grid has not been laid out yet; returning null sends the block to
		// the pending queue.
		float columnWidth = calculateColumnWidth();
		if (columnWidth < 1)
			return null;
		
		View blockView = null;
		float facorWidth = columnWidth * COLUMN_SPACE_FACTOR;
		float halfHeight = calculateHalfRowHeight();
		float extraY = halfHeight/2; 
		
		int h = startTime.get(Calendar.HOUR_OF_DAY);
		int m = startTime.get(Calendar.MINUTE);
	
		// Whole days since the 10:00 start give the column; the row offset is counted in half
		// hours from 10:00. For example, a block at 11:30 on the second day gives col 1 and c =
		// (11-10)*2 + 30/30 = 3. With a 200 px column, 20 px gap and 20 px half row, it lands at x
		// = 220*1 + 20 = 240 and y = 10 + 20*3 = 70.
		int col =  (int)((startTime.getTimeInMillis() - mStartTime.getTimeInMillis())/(24*3600*1000));
		float c = (h-10)*2 + m / 30.0F;
	 
		float blockY = extraY + halfHeight * c;
		float blockX = (columnWidth + facorWidth) * col + facorWidth;
		
    	LessonBlockView blockViewType = LessonBlockViewFactory.getLessonBlockView(block);
    	if ((null == blockViewType) || null == blockViewType.getBlockView())
    		return null;
    	blockView = blockViewType.getBlockView();
    	
		// Listeners look the block up in mViewToBlock, which addTimeBlock fills only after this
		// method returns; the lookup happens at click time, so the entry is present by then.
		blockView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mTimeClickListener != null) {
					return mTimeClickListener.onLongClick(v, getTouchedTime()
							, v == null ? null : mViewToBlock.get(v));
				}
				return false;
			}
		});

		blockView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTimeClickListener != null)
					mTimeClickListener.onClick(v, getTouchedTime()
							, v == null ? null : mViewToBlock.get(v));
			}
		});
		
		mViewToTime.put(blockView, (Calendar)startTime.clone());
		blockView.setX(blockX);
		blockView.setY(blockY);
		
		float spanMinute = block.getTimeSpanByMinutes();
		// Height scales with length: 60 minutes at 20 px per half row gives 40 px.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)(columnWidth), (int)(halfHeight * spanMinute / 30));
		
		addView(blockView, params);
    	
    	return blockView;
	}
	
	@SuppressLint("NewApi")
	private View addIconTextFillTimeBlock(Calendar startTime, int timeSpanByMinute
			, int blockBgColor, int iconColor, String iconText) {
		if (!isTimeInGrid(startTime)) {
			throw new RuntimeException("Invalid star time:" + com.evlanix.net.Utility.formatTimeAsServerFormat(startTime)
					+ " timeRange:" + com.evlanix.net.Utility.formatTimeAsServerFormat(mStartTime) + " <> " + com.evlanix.net.Utility.formatTimeAsServerFormat(mEndTime));
		}
		
		float columnWidth = calculateColumnWidth();
		if (columnWidth < 1)
			return null;
		
		RelativeLayout layout = null;
		float facorWidth = columnWidth * COLUMN_SPACE_FACTOR;
		float halfHeight = calculateHalfRowHeight();
		float extraY = halfHeight/2; 
		
		int h = startTime.get(Calendar.HOUR_OF_DAY);
		int m = startTime.get(Calendar.MINUTE);
	
		int col =  (int)((startTime.getTimeInMillis() - mStartTime.getTimeInMillis())/(24*3600*1000));
		float c = (h-10)*2 + m / 30.0F;
	 
		float blockY = extraY + halfHeight * c;
		float blockX = (columnWidth + facorWidth) * col + facorWidth;
		
		layout = new RelativeLayout(getContext());
		layout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (mTimeClickListener != null) {
					return mTimeClickListener.onLongClick(v, getTouchedTime()
							, v == null ? null : mViewToBlock.get(v));
				}
				return false;
			}
		});
		
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mTimeClickListener != null)
					mTimeClickListener.onClick(v, getTouchedTime()
							, v == null ? null : mViewToBlock.get(v));
			}
		});
		
		mViewToTime.put(layout, (Calendar)startTime.clone());
		layout.setX(blockX);
		layout.setY(blockY);
		
		layout.setBackgroundColor(blockBgColor);
		
		TextView textView = new TextView(getContext());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		textView.setText(iconText);
		textView.setTextColor(Color.WHITE);
		textView.setMaxEms(3);
		textView.setEllipsize(TextUtils.TruncateAt.END);

		textView.setGravity(Gravity.CENTER);
		int padding = Utility.dip2Px(1, mContext);
		textView.setPadding(0, padding, 0, padding);
		
		textView.setBackgroundColor(iconColor);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// center the label on the first half-row line
		textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The label's top sits half its height above the first half-row line, so it is centred
		// there. For example, a 20 px half row and a 14 px label give a top margin of 20 - 7 = 13.
		layoutParams1.topMargin = (int)(halfHeight - textView.getMeasuredHeight()/2) ;
		
		((RelativeLayout) layout).addView(textView, layoutParams1);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)(columnWidth), (int)(timeSpanByMinute * halfHeight / 30));
		
		addView(layout, params);
		
		return layout;
	}
	
	@SuppressLint("NewApi")
	private View addIconTextTimeBlock(Calendar startTime, int timeSpanByMinutes
			, int blockBgColor, int iconColor, String iconText) {
		if (!isTimeInGrid(startTime)) {
			throw new RuntimeException("Invalid star time:" + com.evlanix.net.Utility.formatTimeAsServerFormat(startTime)
					+ " timeRange:" + com.evlanix.net.Utility.formatTimeAsServerFormat(mStartTime) + " <> " + com.evlanix.net.Utility.formatTimeAsServerFormat(mEndTime));
		}
		
		float columnWidth = calculateColumnWidth();
		if (columnWidth < 1)
			return null;
		
		RelativeLayout layout = null;
		float facorWidth = columnWidth * COLUMN_SPACE_FACTOR;
		float halfHeight = calculateHalfRowHeight();
		float extraY = halfHeight/2; 
		
		int h = startTime.get(Calendar.HOUR_OF_DAY);
		int m = startTime.get(Calendar.MINUTE);
	
		int col =  (int)((startTime.getTimeInMillis() - mStartTime.getTimeInMillis())/(24*3600*1000));
		float c = (h-10)*2 + m / 30.0F;
	 
		float blockY = extraY + halfHeight * c;
		float blockX = (columnWidth + facorWidth) * col + facorWidth;
		
		layout = new RelativeLayout(getContext());
		layout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (mTimeClickListener != null) {
					return mTimeClickListener.onLongClick(v, getTouchedTime()
							, v == null ? null : mViewToBlock.get(v));
				}
				return false;
			}
		});
		
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mTimeClickListener != null)
					mTimeClickListener.onClick(v, getTouchedTime()
							, v == null ? null : mViewToBlock.get(v));
			}
		});
		
		mViewToTime.put(layout, (Calendar)startTime.clone());
		layout.setX(blockX);
		layout.setY(blockY);
		
		layout.setBackgroundColor(blockBgColor);
		
		TextView textView = new TextView(getContext());
		textView.setText(iconText);
		textView.setTextColor(Color.WHITE);
		textView.setMaxEms(2);
		textView.setEllipsize(TextUtils.TruncateAt.END);

		textView.setGravity(Gravity.CENTER);
		int padding = Utility.dip2Px(1, mContext);
		textView.setPadding(padding * 3, padding, padding * 3,padding);
		

		// On newer SDK levels the label gets 2 dp rounded corners through a ShapeDrawable; on
		// older ones it gets a flat colour.
		if (Build.VERSION.SDK_INT > 16) {
			// round icon
			int r = com.evlanix.android.gui.Utility.dip2Px(2, mContext);
			float[] outerR = new float[] { r, r, r, r, r, r, r, r };
			RoundRectShape shape = new RoundRectShape(outerR, null, null);
			ShapeDrawable bgDrawable = new ShapeDrawable(shape);
			bgDrawable.getPaint().setColor(iconColor);
			textView.setBackground(bgDrawable);
		} else {
			textView.setBackgroundColor(iconColor);
		}
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// center the label on the first half-row line
		textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		layoutParams1.topMargin = (int)(halfHeight - textView.getMeasuredHeight()/2) ;
		
		((RelativeLayout) layout).addView(textView, layoutParams1);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)(columnWidth), (int)(timeSpanByMinutes * halfHeight / 30));
		
		addView(layout, params);
		
		return layout;
	}
	 

	public View addNormalTimeBlock(Calendar startTime, int timeSpanByMinute, int color, String text) {
		return addNormalTimeBlock(startTime, timeSpanByMinute, color, text, null);
	}

	/**
	 * When the caller supplies a view, no click listeners are attached to it, and text is applied
	 * only if it is a TextView.
	 */
	public View addNormalTimeBlock(Calendar startTime, int timeSpanByMinute, int color, String text, View view) {
		if (!isTimeInGrid(startTime)) {
			throw new RuntimeException("Invalid star time:" + com.evlanix.net.Utility.formatTimeAsServerFormat(startTime)
					+ " timeRange:" + com.evlanix.net.Utility.formatTimeAsServerFormat(mStartTime) + " <> " + com.evlanix.net.Utility.formatTimeAsServerFormat(mEndTime));
		}
		
		float columnWidth = calculateColumnWidth();
		if (columnWidth < 1)
			return null;
		
		float facorWidth = columnWidth * COLUMN_SPACE_FACTOR;
		float halfHeight = calculateHalfRowHeight();
		float extraY = halfHeight/2; 
		
		int h = startTime.get(Calendar.HOUR_OF_DAY);
		int m = startTime.get(Calendar.MINUTE);
	
		int col =  (int)((startTime.getTimeInMillis() - mStartTime.getTimeInMillis())/(24*3600*1000));
		float c = (h-10)*2 + m / 30.0F;
	 
		float blockY = extraY + halfHeight * c;
		float blockX = (columnWidth + facorWidth) * col + facorWidth;
		if (null == view) {
			view = new TextView(getContext());
			view.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (mTimeClickListener != null) {
						return mTimeClickListener.onLongClick(v, getTouchedTime()
								, v == null ? null : mViewToBlock.get(v));
					}
					return false;
				}
			});
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mTimeClickListener != null)
						mTimeClickListener.onClick(v, getTouchedTime()
								, v == null ? null : mViewToBlock.get(v));
				}
			});
		}
		
		mViewToTime.put(view, (Calendar)startTime.clone());
		view.setX(blockX);
		view.setY(blockY);
		
		int layoutWidth = (int)(columnWidth); 
		int layoutHeight = (int)(timeSpanByMinute * halfHeight / 30);
	 
		view.setBackgroundColor(color);
		if (view instanceof TextView) {
			((TextView)view).setText(text);
			((TextView)view).setTextColor(Color.WHITE);
			((TextView)view).setMaxEms(5);
			((TextView)view).setEllipsize(TextUtils.TruncateAt.END);
			((TextView)view).setGravity(Gravity.CENTER);
		}
	 
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(layoutWidth, layoutHeight);
		
		addView(view, params);
		
		return view;
	}


	public float calculateColumnWidth() {
		// Width holds mDaysInGrid columns plus mDaysInGrid+1 gaps of 0.1 column each. With 4 days,
		// a 900 px grid gives 900 / 4.5 = 200 px columns and 20 px gaps.
		return this.getWidth() / (mDaysInGrid + (mDaysInGrid + 1) * COLUMN_SPACE_FACTOR);
	}

	public float calculateHalfRowHeight() {
		// Both operands are int, so the result is whole pixels; for example, 470 / 23 gives 20.
		return this.getHeight() / ROW_LINE_COUNT;
	}

	public Calendar getTouchedTime() {
		Calendar ret = (Calendar) mStartTime.clone();
		
		// One column step is a column plus its gap. For example, a touch at (450, 75) with 220 px
		// steps and 20 px rows gives column 2 and row 3, which is 90 minutes after 10:00 on the
		// third day, 11:30.
		float width = calculateColumnWidth();
		width += width * COLUMN_SPACE_FACTOR;
		float height = calculateHalfRowHeight();
		int rowIndex = (int)(mTouchY / height); 
		// Row and column are capped, so a touch below the last slot maps to 20:30 and a touch
		// right of the last column maps to the last day.
		int minutes = Math.min(rowIndex, 21) * 30;
		int colIndex = (int)(mTouchX / width);
		ret.add(Calendar.MINUTE, Math.min(colIndex, mDaysInGrid - 1) * 24 * 60 + minutes);
		
		if (!isTimeInGrid(ret)) {
			throw new RuntimeException("Invalid star time:" + com.evlanix.net.Utility.formatTimeAsServerFormat(ret)
					+ " timeRange:" + com.evlanix.net.Utility.formatTimeAsServerFormat(mStartTime) + " <> " + com.evlanix.net.Utility.formatTimeAsServerFormat(mEndTime));
		}
		
		return ret;
	}

	@Override
	public boolean onLongClick(View v) {
		if (mTimeClickListener != null) {
			// A touch on empty grid space carries no view and no block, only the time.
			return mTimeClickListener.onLongClick(null, getTouchedTime(), null);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (mTimeClickListener != null) {
			mTimeClickListener.onClick(null, getTouchedTime(), null);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTouchX = event.getX();
		mTouchY = event.getY();

		// Records the position, then lets FrameLayout detect the click or long click, which calls
		// onClick or onLongClick here.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Sees touches headed for child blocks as well, so getTouchedTime is correct for their
		// clicks too. Returning false leaves the event with the child.
		mTouchX = ev.getX();
		mTouchY = ev.getY();

		return false;
	}
    
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// blocks that could not be laid out before the grid had a size
		if (mPendingLessonBlock.size() > 0)
        post(new Runnable() {
			
			@Override
			public void run() {
				addPendingBlocks();
				
			}
		});
		super.onDraw(canvas);
	}
	
	protected void addPendingBlocks() {
		// Works on a copy and clears the queue first, because addTimeBlock re-queues blocks that
		// still fail; iterating the live list would change it during the loop. If the width is
		// still under one pixel, blocks return to the queue and the next onDraw posts another
		// retry.
		ArrayList<LessonBlock> blocks = (ArrayList<LessonBlock>)mPendingLessonBlock.clone();
		mPendingLessonBlock.clear();
		for (LessonBlock b : blocks) {
			addTimeBlock(b);
		}
	}

	public int getDaysInGrid() {
		// Counts above 7 are capped at 7; zero or negative counts fall back to 4.
		if (mDaysInGrid > 0) {
			return mDaysInGrid > 7 ? 7 : mDaysInGrid;
		}
		
		return 4;
	}
	
	public void setDaysInGrid(int daysInGrid) {
		this.mDaysInGrid = daysInGrid; 
	}

	
}
