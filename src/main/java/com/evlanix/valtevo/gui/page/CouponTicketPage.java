/*
 * Shows the user's coupon tickets in a list whose header is a box for entering a new ticket code.
 * The box's callback runs AddCouponTicketTask; on success it clears the box and adds the returned
 * ticket to the adapter. Every resume re-attaches the header and adapter and reloads the data. The
 * adapter is created only once, through the createAdapter hook that subclasses replace.
 */
package com.evlanix.valtevo.gui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.HttpBaseAapter;
import com.evlanix.valtevo.adapter.bankaccount.CouponTicketsListAdapter;
import com.evlanix.valtevo.model.beans.bankaccount.CouponTicketBean;
import com.evlanix.valtevo.task.AddCouponTicketTask;
import com.evlanix.valtevo.view.bankaccount.AddCouponTicketBox_;
import com.evlanix.valtevo.view.bankaccount.IAddCouponTicket;

public class CouponTicketPage extends ActionBarPage implements HttpBaseAapter.OnDataLoadedListener
{
	@Override
	public View onCreatePageView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) 
	{	
		View view = inflater.inflate( R.layout.fragment_coupon_ticket_page, null);
		
		getActivity().setTitle(R.string.my_bank_account_coupon_tickets_caption);	
		
		couponTicketsListView = (ListView)view.findViewById(R.id.couponTicketsListView);
		
		// Built here, but attached as a list header in setupListView.
		addCouponTicketBox = AddCouponTicketBox_.build(getActivity());
		addCouponTicketBox.setOnAddCouponTicketInvolvedListener(new IAddCouponTicket.OnAddCouponTicketInvolved() {
			
			@Override
			public void onAddCouponTicketInvolved(String code) {
				
				AddCouponTicketTask.doTask(code, new AddCouponTicketTask.AddCouponTicketResultListener() {
					
					@Override
					public void onSuccess(CouponTicketBean couponTicket) {
						onAddCouponTicketSuccess(couponTicket);
					}
				});
				
			}
		});
		
		return view;
	}
	
	@Override
	public void onResumePage()
	{
		super.onResumePage();	
		
		setupListView();
	}
	
	protected void setupListView()
	{
		if (adapter == null)
		{
			adapter = createAdapter();	
		}
		
		if (couponTicketsListView != null)
		{
			// Removing the header before adding it keeps a single copy of the header across
			// repeated resumes.
			couponTicketsListView.removeHeaderView(addCouponTicketBox.asView());
			couponTicketsListView.addHeaderView(addCouponTicketBox.asView());
			
			couponTicketsListView.setAdapter(adapter);
		}
		
		// Reloads even when the list view is missing; this page receives onDataLoaded when loading
		// ends.
		adapter.load(true, this);
	}
	
	protected HttpBaseAapter createAdapter()
	{
		return new CouponTicketsListAdapter(Application.instance());
	}
	
	protected HttpBaseAapter adapter;
	protected ListView couponTicketsListView;	
	protected IAddCouponTicket addCouponTicketBox;
	
	/**
	 * Does nothing here; subclasses override it to react once loading ends.
	 */
	@Override
	public void onDataLoaded()
	{	
		
	}
	
	protected void onAddCouponTicketSuccess(CouponTicketBean couponTicket)
	{
		addCouponTicketBox.clear();
		((CouponTicketsListAdapter)adapter).addTicketCoupon(couponTicket);		
	}

}
