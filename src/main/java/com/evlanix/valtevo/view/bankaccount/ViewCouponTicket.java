/*
 * Shows one CouponTicketBean in a list row and reports when the user ticks or unticks its use box.
 * bind stores the ticket, whether the box shows and whether it is checked, and drops any earlier
 * listener, so the listener must be set again after every bind. updateContent then writes the
 * texts, the date and the background's enabled state; it also runs after view injection.
 */
package com.evlanix.valtevo.view.bankaccount;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.bankaccount.CouponTicketBean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One coupon ticket: its value (a price off, or a rate), title, description and expiry date. When
 * the list lets the user pick a ticket, a "use" box shows whether this one is chosen.
 */
@EViewGroup(R.layout.view_coupon_ticket)
public class ViewCouponTicket extends LinearLayout {

	/**
	 * Called with the ticket and the box's new checked state each time the user clicks it.
	 */
	public interface OnCouponTicketUseChangedListener {
		void changed(CouponTicketBean ticket, boolean isUse);
	}

	@ViewById
	View couponTicketBg;

	@ViewById
	TextView couponAmountTextView;

	@ViewById
	TextView couponCaptionTextView;

	@ViewById
	TextView couponDescTextView;

	@ViewById
	TextView expireDateTextView;

	@ViewById
	CheckBox useCouponView;

	CouponTicketBean mTicket;
	boolean mUsable;
	boolean mInUse;
	OnCouponTicketUseChangedListener mListener;

	public ViewCouponTicket(Context context) {
		super(context);
	}

	public ViewCouponTicket(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param usable whether the "use" box shows
	 * @param inUse  whether this ticket is the chosen one
	 */
	public void bind(CouponTicketBean ticket, boolean usable, boolean inUse) {
		mTicket = ticket;
		mUsable = usable;
		mInUse = inUse;
		// Clearing the listener stops a reused row from reporting to the listener of the ticket it
		// showed before.
		mListener = null;
		updateContent();
	}

	public void setOnCouponTicketUseChangedListener(OnCouponTicketUseChangedListener listener) {
		mListener = listener;
	}

	@AfterViews
	protected void updateContent() {
		if (couponAmountTextView == null || mTicket == null)
			return;
		// A positive discount price takes priority and is rounded to whole units, e.g. 10.0 shows
		// as 10. Otherwise the rate's string form is shown with a percent sign after it.
		couponAmountTextView.setText(mTicket.getDiscount_price() > 0
				? String.format(Locale.US, "%.0f", mTicket.getDiscount_price())
				: mTicket.getDiscount_rate() + "%");
		couponCaptionTextView.setText(mTicket.getTitle());
		couponDescTextView.setText(mTicket.getDescription());
		Calendar expiry = mTicket.getExpiry_time();
		// A ticket with no expiry time shows an empty date and is treated as not expired.
		expireDateTextView.setText(expiry == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(expiry.getTime()));
		// An expired ticket shows disabled.
		couponTicketBg.setEnabled(expiry == null || expiry.after(Calendar.getInstance()));
		useCouponView.setVisibility(mUsable ? View.VISIBLE : View.GONE);
		useCouponView.setChecked(mInUse);
	}

	@Click(R.id.useCouponView)
	protected void onUseCouponViewClicked() {
		// The checkbox has already toggled itself when the click arrives, so its state is the
		// user's new choice; it is kept in mInUse and reported with the ticket.
		mInUse = useCouponView.isChecked();
		if (mListener != null) {
			mListener.changed(mTicket, mInUse);
		}
	}
}
