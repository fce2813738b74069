/*
 * Shows a list of coupon-ticket rows under an add-ticket header box. onCreate builds the header,
 * and onResume attaches it and the adapter. Because the class extends BaseTestActivity,
 * doAddCouponTicket appears in the options menu and appends six empty beans to the list the
 * adapter reads.
 */
package com.evlanix.valtevo.test;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evlanix.android.app.Application;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.bankaccount.CouponTicketBean;
import com.evlanix.valtevo.view.bankaccount.AddCouponTicketBox_;
import com.evlanix.valtevo.view.bankaccount.IAddCouponTicket;
import com.evlanix.valtevo.view.bankaccount.ViewCouponTicket;
import com.evlanix.valtevo.view.bankaccount.ViewCouponTicket_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class TestUIActivity extends BaseTestActivity
{

	@ViewById
	ListView couponTicketsListView;

	CouponTicketsListAdapter adapter;
	IAddCouponTicket addCouponTicketBox;
	private final List<CouponTicketBean> couponTicketBeans = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_coupon_ticket_page);

		addCouponTicketBox = AddCouponTicketBox_.build(this);
		// The listener body is empty, so entering a code in the header box has no effect here.
		addCouponTicketBox.setOnAddCouponTicketInvolvedListener(new IAddCouponTicket.OnAddCouponTicketInvolved()
		{

			@Override
			public void onAddCouponTicketInvolved(String code)
			{
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setupListView();
	}

	private void setupListView()
	{
		if (adapter == null)
			adapter = new CouponTicketsListAdapter();

		if (couponTicketsListView != null)
		{
			// Removing the header before adding it keeps a single copy across repeated onResume
			// calls. Adding it before setAdapter also suits older ListViews, which require headers
			// before the adapter is set.
			couponTicketsListView.removeHeaderView(addCouponTicketBox.asView());
			couponTicketsListView.addHeaderView(addCouponTicketBox.asView());

			couponTicketsListView.setAdapter(adapter);
		}
	}

	/**
	 * The public "do" name makes BaseTestActivity list this in the menu. It needs adapter, which
	 * the first onResume creates.
	 */
	public void doAddCouponTicket()
	{

		couponTicketBeans.add(new CouponTicketBean());
		couponTicketBeans.add(new CouponTicketBean());
		couponTicketBeans.add(new CouponTicketBean());
		couponTicketBeans.add(new CouponTicketBean());
		couponTicketBeans.add(new CouponTicketBean());
		couponTicketBeans.add(new CouponTicketBean());

		adapter.notifyDataSetChanged();
	}

	private class CouponTicketsListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return (couponTicketBeans.size());
		}

		@Override
		public Object getItem(int position)
		{
			return (couponTicketBeans.get(position));
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewCouponTicket itemView;
			// convertView is reused only when it is already a ViewCouponTicket; otherwise a new
			// row is built from the application context. The bean at position is not read here.
			if (convertView != null && convertView instanceof ViewCouponTicket)
				itemView = (ViewCouponTicket) convertView;
			else
				itemView = ViewCouponTicket_.build(Application.instance());

			return itemView;
		}

	}
}
