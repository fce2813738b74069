/*
 * Turns the ticket list into a picker for one order's coupon. The request sends orderID in place
 * of the base argument 0, so setOrderID must be called before the request is created. Each row
 * shows whether it matches the selected ticket, compared by ID. Choosing a ticket in a row stores
 * it, refreshes the rows and, 120 ms later, returns to the previous page; clearing a ticket's use
 * only drops the selection.
 */
package com.evlanix.valtevo.adapter.bankaccount;

import android.content.Context;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.valtevo.model.beans.bankaccount.CouponTicketBean;
import com.evlanix.valtevo.view.bankaccount.ViewCouponTicket;

public class CouponTicketsUseListAdapter extends CouponTicketsListAdapter {

	/**
	 * Defaults to 0 until setOrderID is called, and the default is what gets sent if no order is
	 * set.
	 */
	private int orderID;
	private CouponTicketBean selectedCouponTicket;

	public CouponTicketsUseListAdapter(Context context) {
		super(context);
	}

	@Override
	public RequestInfo createRequestInfo() {
		// Keeps the parent's loader class and method name and swaps only the parameters.
		RequestInfo info = super.createRequestInfo();
		info.mParams = new Object[] { orderID };
		return info;
	}

	@Override
	protected void bindView(ViewCouponTicket itemView, final CouponTicketBean item) {
		itemView.bind(item, true, isSelected(item));
		itemView.setOnCouponTicketUseChangedListener(new ViewCouponTicket.OnCouponTicketUseChangedListener() {

			@Override
			public void changed(CouponTicketBean ticket, boolean isUse) {
				// Only one ticket is held at a time. Marking a ticket as used replaces any earlier
				// choice, and unmarking clears it.
				selectedCouponTicket = isUse ? ticket : null;
				if (isUse) {
					// The refresh redraws every row, so any previously selected row loses its
					// selected state before the page closes.
					notifyDataSetChanged();
					ThreadUtility.postOnUiThreadDelayed(new Runnable() {

						@Override
						public void run() {
							PageActivity.goPreviousPage();
						}
					}, 120L);
				} else {
					notifyDataSetChanged();
				}
			}
		});
	}

	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}

	public CouponTicketBean getSelectedCouponTicket() {
		return selectedCouponTicket;
	}
	
	public void setSelectedCouponTicket(CouponTicketBean selectedCouponTicket) {
		this.selectedCouponTicket = selectedCouponTicket;
	}

	private boolean isSelected(CouponTicketBean item) {
		// Matching is by getId, not by object identity, so a bean from a fresh load still shows as
		// selected. If either side is null, the result is false.
		return selectedCouponTicket != null && item != null && selectedCouponTicket.getId() == item.getId();
	}
}
