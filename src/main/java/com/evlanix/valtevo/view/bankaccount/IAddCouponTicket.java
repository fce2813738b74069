/*
 * The owner registers a listener for each code the user submits, calls clear once that code is
 * handled, and places the box in its layout through asView.
 */
package com.evlanix.valtevo.view.bankaccount;

import android.view.View;

/**
 * A box where the user types a coupon ticket code and asks to add it.
 */
public interface IAddCouponTicket {

	interface OnAddCouponTicketInvolved {
		/** The user asked to add the ticket with this code. */
		void onAddCouponTicketInvolved(String code);
	}

	void setOnAddCouponTicketInvolvedListener(OnAddCouponTicketInvolved listener);

	/** Empties the code input, e.g. after the ticket was added. */
	void clear();

	View asView();
}
