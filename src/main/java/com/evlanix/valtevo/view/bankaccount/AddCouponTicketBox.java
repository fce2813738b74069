/*
 * A view group inflated from its layout that implements IAddCouponTicket. A click on the add
 * button reads the input and trims it; if anything is left and a listener is set, the code is
 * passed on. clear empties the input, and asView returns the box itself.
 */
package com.evlanix.valtevo.view.bankaccount;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evlanix.valtevo.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The coupon code input and its add button, shown on top of the coupon ticket list. An empty code
 * is not passed on.
 */
@EViewGroup(R.layout.view_add_coupon_ticket_box)
public class AddCouponTicketBox extends LinearLayout implements IAddCouponTicket {

	@ViewById
	EditText couponTicketEditTextView;

	OnAddCouponTicketInvolved mListener;

	public AddCouponTicketBox(Context context) {
		super(context);
	}

	public AddCouponTicketBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnAddCouponTicketInvolvedListener(OnAddCouponTicketInvolved listener) {
		mListener = listener;
	}

	@Click(R.id.addCouponTicketButton)
	protected void onAddCouponTicketButtonClicked() {
		// The field is null until the layout's views are bound, so a click before that reads an
		// empty code. Trimming also drops a code made only of spaces.
		String code = couponTicketEditTextView == null ? "" : couponTicketEditTextView.getText().toString().trim();
		if (!TextUtils.isEmpty(code) && mListener != null) {
			mListener.onAddCouponTicketInvolved(code);
		}
	}

	@Override
	public void clear() {
		if (couponTicketEditTextView != null) {
			couponTicketEditTextView.setText("");
		}
	}

	@Override
	public View asView() {
		return this;
	}
}
