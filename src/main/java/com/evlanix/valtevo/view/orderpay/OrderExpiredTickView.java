/*
 * Countdown to an order's expiry. The order's expired time and the server time read from its JSON
 * are passed to a TimeLapseView. When that view reports the time has lapsed, this class notifies
 * an optional outside listener and turns the status text into a red expired message.
 */
package com.evlanix.valtevo.view.orderpay;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlanix.android.gui.TimeLapseView;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.OrderInfo;
import com.evlanix.net.JSONResultObject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_order_expired_countdown)
public class OrderExpiredTickView extends FrameLayout implements TimeLapseView.onTimeLapsedListener {

	@ViewById
	TimeLapseView timeTickTextView;
	
	@ViewById
	TextView statusTextView;
	
	/**
	 * Optional outside listener, told about the lapse before the status text changes.
	 */
	TimeLapseView.onTimeLapsedListener onTimeLapsedListener;
	
	public OrderExpiredTickView(Context context) {
		super(context);
	}
	
	public OrderExpiredTickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Order whose expiry is being counted down; null until setOrderInfo is called.
	 */
	OrderInfo orderInfo;
	
	@UiThread
	@AfterViews
	protected void updateContent(){
		// Waits until both the countdown view and the order exist; whichever of setOrderInfo and
		// view binding comes later does the work.
		if ( timeTickTextView == null || orderInfo == null )
			return;
		timeTickTextView.setOnTimeLapsedListener(this);
		// The server time comes from the order's JSON under the key server_time and is passed
		// together with the expiry time.
		timeTickTextView.setEndTime(orderInfo.getExpiredTime(), JSONResultObject.getTimeRecursive(orderInfo.getJsonObject(), "server_time"));
	}

	@Override
	public void onTimeLapsed() {
		if ( onTimeLapsedListener != null )
			onTimeLapsedListener.onTimeLapsed();
		if ( statusTextView != null ){
			statusTextView.setText(R.string.order_expired);
			statusTextView.setTextColor(Color.RED);
		}
	}
	
	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
		updateContent();
	}
	
	public void setOnTimeLapsedListener(TimeLapseView.onTimeLapsedListener onTimeLapsedListener) {
		this.onTimeLapsedListener = onTimeLapsedListener;
	}
}
