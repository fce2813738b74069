/*
 * One grid cell bound to a CouponItemBean. setCouponItemBean stores the bean and refreshes the
 * texts; the same refresh also runs after view injection, so the bean may be set before or after
 * inflation.
 */
package com.evlanix.valtevo.view.bankaccount;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.bankaccount.CouponItemBean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import java.util.Locale;

/**
 * One recharge item in the bank account grid: the amount, the title and the price.
 */
@EViewGroup(R.layout.view_coupon_item)
public class ViewCouponItem extends LinearLayout {

	@ViewById
	TextView couponAmountTextView;

	@ViewById
	TextView couponCaptionTextView;

	@ViewById
	TextView couponDescTextView;

	CouponItemBean mBean;

	public ViewCouponItem(Context context) {
		super(context);
	}

	public ViewCouponItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCouponItemBean(CouponItemBean bean) {
		mBean = bean;
		updateContent();
	}

	public CouponItemBean getCouponItemBean() {
		return mBean;
	}

	@AfterViews
	protected void updateContent() {
		// Whichever of binding and view injection comes first returns here, and the second call
		// fills the texts.
		if (couponAmountTextView == null || mBean == null)
			return;
		// The amount is rounded to whole units and the price keeps two decimals, with a dot as the
		// decimal mark; e.g. amount 49.6 shows as 50 and price 48.5 as 48.50.
		couponAmountTextView.setText(String.format(Locale.US, "%.0f", mBean.getAmount()));
		couponCaptionTextView.setText(mBean.getTitle());
		couponDescTextView.setText(String.format(Locale.US, "%.2f", mBean.getPrice()));
	}
}
