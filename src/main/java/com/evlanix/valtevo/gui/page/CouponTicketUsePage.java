/*
 * Reuses the coupon ticket page to pick a ticket for one order. Its adapter is set up with the
 * order id and a preselected ticket, and the chosen ticket is captured when the user goes back.
 * The list's scroll position is saved on detach and restored after each data load. Adding a code
 * reloads the whole list instead of inserting one ticket.
 */
package com.evlanix.valtevo.gui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.app.Application;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.HttpBaseAapter;
import com.evlanix.valtevo.adapter.bankaccount.CouponTicketsUseListAdapter;
import com.evlanix.valtevo.model.beans.bankaccount.CouponTicketBean;

public class CouponTicketUsePage extends CouponTicketPage
{
	/**
	 * Called once, on the first resume, so setOrderID must come before that; an id that is never
	 * set stays 0.
	 */
	@Override
	protected HttpBaseAapter createAdapter()
	{
		CouponTicketsUseListAdapter adapter = new CouponTicketsUseListAdapter(Application.instance());
		adapter.setOrderID(orderID);
		adapter.setSelectedCouponTicket(selectedCouponTicket);
		return adapter;
	}
	
	public View onCreatePageView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) 
	{	
		View view = super.onCreatePageView(inflater, container, savedInstanceState);
		getActivity().setTitle(R.string.use_coupon_ticket_page_title);
		
		return view;
	};
	
	private int savedScrollIndex;
	private int savedScrollIndexTopOffset;
	
	@Override
	public void onDataLoaded()
	{
		super.onDataLoaded();		
		
		// Posting waits until the list has taken the new data, then scrolls. A saved position of 3
		// with top -40 puts item 3 forty pixels above the list's top. Before any detach, both
		// values are 0.
		couponTicketsListView.post(new Runnable(){

			@Override
			public void run()
			{
				couponTicketsListView.setSelectionFromTop(savedScrollIndex, savedScrollIndexTopOffset);				
			}});
	}
	
	@Override
	protected void onAddCouponTicketSuccess(CouponTicketBean couponTicket)
	{
		addCouponTicketBox.clear();
		adapter.load(true, this);
	}
	
	@Override
	public boolean onGoPreviousPage()
	{
		selectedCouponTicket = ((CouponTicketsUseListAdapter)adapter).getSelectedCouponTicket();
		return super.onGoPreviousPage();
	};
	
	/**
	 * With no visible child, the offset falls back to 0.
	 */
	public void onDetach() 
	{
		super.onDetach();
		
		savedScrollIndex = couponTicketsListView.getFirstVisiblePosition();
		View v = couponTicketsListView.getChildAt(0);
		savedScrollIndexTopOffset = (v == null) ? 0 : v.getTop(); 
	}
	
	private int orderID;
	private CouponTicketBean selectedCouponTicket;

	public void setOrderID(int orderID)
	{
		this.orderID = orderID;
	}

	/**
	 * Null until the user has gone back from this page.
	 */
	public CouponTicketBean getSelectedCouponTicket()
	{
		return selectedCouponTicket;
	}
	
	
}
