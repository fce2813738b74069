/*
 * Footer of the order payment page: a pay-by-balance toggle, the balance amount and three
 * pay-method buttons. A status value sets the toggle and the balance info's visibility, redrawn
 * once the views are bound. setOnClickListener is overridden to store a delegate, so clicks on the
 * pay buttons reach it together with the clicked view.
 */
package com.evlanix.valtevo.view.orderpay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlanix.android.gui.CheckableImageView;
import com.evlanix.valtevo.R;

import java.text.NumberFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_order_pay_page_footer)
public class OrderPayItemsLayout extends FrameLayout {
	@ViewById
	CheckableImageView payViaBalanceImageView;
	
	@ViewById
	TextView payViaBalanceCaption;
	
	@ViewById
	View balanceInfoLayout;
	
	@ViewById
	TextView payViaBalanceValue;
	
	OnClickListener delegateOnClickListener;
	
	/**
	 * Last status set; while it is null updateContent does nothing.
	 */
	OrderPayItemsStatus orderPayItemsStatus;
	
	
	
	public OrderPayItemsLayout(Context context) {
		super(context);
	}

	public OrderPayItemsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@UiThread
	@AfterViews
	protected void updateContent(){
		if ( payViaBalanceImageView == null || orderPayItemsStatus == null )
			return;
		// Mapping as written: CHECKED unchecks the toggle and hides the balance info, UNCHECK
		// checks it and shows the info, and CHECKED_DISABLE unchecks it but keeps the info
		// visible.
		if ( orderPayItemsStatus == OrderPayItemsStatus.CHECKED )
			setPayByBalanceTobeCanceled();
		else if ( orderPayItemsStatus == OrderPayItemsStatus.UNCHECK )
			setPayByBalanceStatus(true);
		else if ( orderPayItemsStatus == OrderPayItemsStatus.CHECKED_DISABLE )
			setPayByBalanceStatus(false);
	}
	
	public void setPayByBalanceStatus(boolean isEnable) {
		if ( payViaBalanceImageView == null )
			return;
		payViaBalanceImageView.setChecked(isEnable);
		balanceInfoLayout.setVisibility(View.VISIBLE);
	}
	
	public void setPayByBalanceTobeCanceled(){
		if ( payViaBalanceImageView == null )
			return;
		payViaBalanceImageView.setChecked(false);
		balanceInfoLayout.setVisibility(View.GONE);
	}
	
	public void setOrderPayItemsStatus(OrderPayItemsStatus status){
		this.orderPayItemsStatus = status;
		updateContent();
	}
	
	public void setBalanceValue(float balanceValue){
		// Ignored if the views are not bound yet, and unlike the status the value is not kept for
		// a later redraw.
		if ( payViaBalanceValue == null )
			return;
		// Uses the default locale's grouping and separator with at most two decimals, so 1234.567
		// shows as 1,234.57 in an English locale.
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		payViaBalanceValue.setText(numberFormat.format(balanceValue));
	}
	
	// clicks on this layout are routed to the delegate via onPayClicked
	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener is only stored here; the layout itself never registers it with the
		// framework.
		delegateOnClickListener = l;
	}

	@Click({ R.id.payViaBalance, R.id.payViaAliPay, R.id.payViaWeChat })
	protected void onPayClicked(View view) {
		// Passes on the clicked button so the delegate can tell the three pay methods apart by id.
		if ( delegateOnClickListener != null )
			delegateOnClickListener.onClick(view);
	}
	
	public enum OrderPayItemsStatus {
		UNCHECK,
		CHECKED,
		CHECKED_DISABLE
	}
	
}
