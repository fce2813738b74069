/*
 * A row view for an unpaid order or one of its sub-orders. The constructor inflates
 * view_order_info and saves the status label's original text and colors. setOrderInfo fills in the
 * order details, shows the order-status area and starts a countdown that marks the row expired.
 * setSubOrderInfo fills in the sub-order details and switches to the sub-order status area through
 * showSubOrderStatus. Clicking a non-expired order runs UnpaidOrderTask, and when the task
 * finishes the adapter passed to setAdapter is refreshed.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.TimeLapseView;
import com.evlanix.android.gui.listview.RefreshableAdapter;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.OrderInfo;
import com.evlanix.valtevo.model.beans.SubOrderInfo;
import com.evlanix.valtevo.task.UnpaidOrderTask;

import java.util.Calendar;

public class UnpaidOrderInfoView extends LinearLayout implements View.OnClickListener 
{
	Context mContext;
	View mRootView = null;

	int mCurrentSiteId = 0;
	
	SubOrderInfo mSubOrderInfo = null;

	OrderInfo mOrderInfo = null;
	/**
	 * Set by the countdown callback and cleared by setOrderInfo. While it is true, clicks do
	 * nothing.
	 */
	boolean mExpired = false;
	/**
	 * The layout's original status text and colors, restored in setOrderInfo so that a reused row
	 * that was showing the expired state starts fresh.
	 */
	CharSequence mStatusText = null;
	ColorStateList mStatusColors = null;
	
	/**
	 * Refreshed when the pay task finishes. If it is null, nothing is refreshed.
	 */
	RefreshableAdapter mAdapter = null; 
	
	public UnpaidOrderInfoView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		// In the layout editor nothing is inflated and mRootView stays null, so every setter needs
		// the non-edit-mode path.
		if (this.isInEditMode() == false)
		{
			mContext = context;
			LayoutInflater inflater = LayoutInflater.from(context);
			mRootView = inflater.inflate(R.layout.view_order_info, this, true);
			TextView statusTextView = (TextView) mRootView.findViewById(R.id.status_text_view);
			mStatusText = statusTextView.getText();
			mStatusColors = statusTextView.getTextColors();
			this.setOnClickListener(this);
		}
	}

	public UnpaidOrderInfoView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
		mContext = context;
	}

	public UnpaidOrderInfoView(Context context) 
	{
		this(context, null);
		mContext = context;
	}
	
	public void setSubOrderInfo(SubOrderInfo subOrder)
	{
		mSubOrderInfo = subOrder;
		LessonInfoView lessonInfo = (LessonInfoView) mRootView.findViewById(R.id.lesson_info_view);
		// The lesson fields are filled only when teacher info exists. Otherwise the lesson view
		// keeps whatever it showed before.
		if (subOrder.getTeacherInfo() != null)
		{
			lessonInfo.setShowSexIndicator(false);
			lessonInfo.setName(subOrder.getCourseName());
			lessonInfo.setSmallName(subOrder.getTeacherName(), false);
			lessonInfo.setAddress(subOrder.getSiteId());
			lessonInfo.setFigureId(subOrder.getTeacherInfo().optInt("id"));
			lessonInfo.setDateTimeSpan(subOrder.getStartTime(), subOrder.getEndTime());
		}
		
		TextView orderNo = (TextView) mRootView.findViewById(R.id.order_no_text_view);
		orderNo.setText("" + subOrder.getPayOrderId());
		
		TextView price = (TextView) mRootView.findViewById(R.id.price_text_view);
		price.setText("" + subOrder.getPrice());

		Calendar startTime = subOrder.getStartTime();
		Calendar endTime = subOrder.getEndTime();
		
		// Builds the start date, a space, the start time, "-" and the end time. Unlike
		// Utility.parseTimeSpanString, it never adds an end date, even when the days differ.
		StringBuffer timeStr = new StringBuffer();
		timeStr.append(com.evlanix.net.Utility.getMonthDateString(startTime));
		timeStr.append(' ');
		timeStr.append(com.evlanix.net.Utility.getHourMinueString(startTime));
		timeStr.append('-');
		timeStr.append(com.evlanix.net.Utility.getHourMinueString(endTime));
		
		TextView lessonTime = (TextView) mRootView.findViewById(R.id.lesson_time_text_view);
		lessonTime.setText(timeStr);

		this.showSubOrderStatus(subOrder.getStatus());
	}
	
	public void setOrderInfo(OrderInfo orderInfo)
	{
		mOrderInfo = orderInfo;
		// Resets the expired flag and the status look before the new countdown starts, because the
		// view may be reused for another order.
		mExpired = false;
		TextView status = (TextView) mRootView.findViewById(R.id.status_text_view);
		status.setText(mStatusText);
		status.setTextColor(mStatusColors);
		LessonInfoView lessonInfo = (LessonInfoView) mRootView.findViewById(R.id.lesson_info_view);
		lessonInfo.setName(orderInfo.getCourseName());
		lessonInfo.setSmallName(orderInfo.getSellerName(), false);
		lessonInfo.setAddress(orderInfo.getSiteId());
		// Seller info must be non-null here, whereas the sub-order path checks teacher info first.
		lessonInfo.setFigureId(orderInfo.getSellerInfo().optInt("id"));
		lessonInfo.setDateTimeSpan(orderInfo.getStartTime(), orderInfo.getEndTime());
		lessonInfo.setShowSexIndicator(false);
		
		TextView orderNo = (TextView) mRootView.findViewById(R.id.order_no_text_view);
		orderNo.setText(orderInfo.getOrderId() + "");
		
		TextView price = (TextView) mRootView.findViewById(R.id.price_text_view);
		// Order prices carry the rmb string as a prefix, while sub-order prices are shown bare.
		price.setText(getResources().getString(R.string.rmb) + orderInfo.getTotalPrice());
		
		TextView lessonCount = (TextView) mRootView.findViewById(R.id.lesson_count_text_view);
		// A null sub-order list counts as 0. For example, three sub-orders give "/3" followed by
		// the lesson text.
		lessonCount.setText("/" + (orderInfo.getSuborderInfos() == null ? 0 : orderInfo.getSuborderInfos().length()) + getResources().getString(R.string.lesson)); 
		lessonCount.setVisibility(View.VISIBLE);
		
		mRootView.findViewById(R.id.sub_order_status_linearLayout).setVisibility(View.GONE);
		View orderStatusLinearLayout = mRootView.findViewById(R.id.order_status_linearLayout);
		orderStatusLinearLayout.setVisibility(View.VISIBLE);
		TimeLapseView mTimeTickTextView = (TimeLapseView) orderStatusLinearLayout.findViewById(R.id.time_tick_text_view);
		// When the countdown ends, this shows order_expired in red and sets mExpired, so later
		// clicks do nothing.
		mTimeTickTextView.setOnTimeLapsedListener( new TimeLapseView.onTimeLapsedListener() 
		{
			@Override
			public void onTimeLapsed() 
			{
				TextView statusTextView = (TextView) mRootView.findViewById(R.id.status_text_view);
				statusTextView.setText(R.string.order_expired);
				statusTextView.setTextColor(Color.RED);
				mExpired = true;
			}
		});
		// Passes the order's expiry time together with OrderInfo.getServerTime() as the reference
		// time.
		mTimeTickTextView.setEndTime(orderInfo.getExpiredTime(), OrderInfo.getServerTime());
	}
	
	/**
	 * Shows the sub-order status area and hides the order countdown area, then sets the label's
	 * text_color and its wait-to-pay text.
	 */
	public void showSubOrderStatus(int status)
	{
		mRootView.findViewById(R.id.sub_order_status_linearLayout).setVisibility(View.VISIBLE);
		mRootView.findViewById(R.id.order_status_linearLayout).setVisibility(View.GONE);
		TextView statusTextView = (TextView) mRootView.findViewById(R.id.sub_order_status_text_view);
		int res = 0;
		int color =  R.color.text_color;
		
		res = R.string.student_wait_to_pay;
		
		statusTextView.setTextColor(mRootView.getResources().getColor(color));
		if (res == 0)
		{
			statusTextView.setText("");
		}
		else
		{
			statusTextView.setText(res);
		}
	}

	/**
	 * Given to UnpaidOrderTask. Only message type 2 refreshes the adapter; every message returns
	 * null.
	 */
	TaskListener mRefreshListener = new TaskListener()
	{
		@Override
		public Object onProcessTaskMessage(TaskMessage message)
		{
			// 2: task finished
			if (message.getMessageType() == 2)
			{
				if (mAdapter != null)
				{
					mAdapter.refresh();
				}
			}
			return null;
		}
	};
	
	@Override
	public void onClick(View view) 
	{
		// Sub-order rows (where mOrderInfo is null) and expired orders ignore clicks.
		if (mOrderInfo != null && mExpired == false)
		{
			UnpaidOrderTask.doTask(mOrderInfo.getOrderId(), mRefreshListener);
		}
	}

	public void setAdapter(RefreshableAdapter adapter)
	{
		mAdapter = adapter;
	}
	
}
