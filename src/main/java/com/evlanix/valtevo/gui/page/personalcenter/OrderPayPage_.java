/*
 * Extends OrderPayPage by binding its views and click handlers, loading its format strings, and
 * making updateOrderInfo run on the main thread. During onCreate it installs its own notifier,
 * registers itself, reads the strings in init_, calls the parent onCreate and then puts the
 * previous notifier back. onCreateView keeps the root view, and onViewCreated then fires
 * onViewChanged, which looks up every field through findViewById on that root. The builder creates
 * this subclass and attaches the supplied arguments.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.view.CommonRectBarView;
import com.evlanix.valtevo.view.DiscountItemsListView;
import com.evlanix.valtevo.view.SimpleLessonInfoView;
import com.evlanix.valtevo.view.SubOrderInfoView;
import com.evlanix.valtevo.view.SubOrdersListView;
import com.evlanix.valtevo.view.joinlesson.JoinLessonGridView;
import com.evlanix.valtevo.view.joinlesson.SetJoinLessonBarView;
import com.evlanix.valtevo.view.orderpay.BalancePayItemView;
import com.evlanix.valtevo.view.orderpay.OrderExpiredTickView;
import com.evlanix.valtevo.view.orderpay.OrderPayItemsLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderPayPage_ extends OrderPayPage implements HasViews, OnViewChangedListener {

	/**
	 * Collects the listeners registered while this notifier is installed, here only this page, and
	 * calls them back once the view exists.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


	private View contentView_;


	/**
	 * Bound to the main looper, so tasks posted through it run on the UI thread whatever thread
	 * posts them.
	 */
	private Handler handler_ = new Handler(Looper.getMainLooper());

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap is undone after super.onCreate, so only registrations made during this page's
		// creation go to its own notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public View findViewById(int id) {
		// Returns null before onCreateView has run or after onDestroyView has cleared the root, so
		// a lookup then finds nothing instead of failing.
		if (contentView_ == null) {
			return null;
		}
		return contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		contentView_ = null;
		super.onDestroyView();
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Needs an attached activity, which is why this runs from onCreate and not from the
		// constructor.
		Resources resources_ = this.getActivity().getResources();
		couponTicketAcoumtFormat = resources_.getString(R.string.coupon_ticket_amount_format);
		lessonUnitString = resources_.getString(R.string.lesson);
		discountItemCaptionFormat = resources_.getString(R.string.join_lesson_discount_item_caption_format);
		rmb = resources_.getString(R.string.rmb);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		confirmPayDirectButton = ((Button) hasViews.internalFindViewById(R.id.confirmPayDirectButton));
		joinLessonGridView = ((JoinLessonGridView) hasViews.internalFindViewById(R.id.joinLessonGridView));
		extFeeInfoView = ((SubOrderInfoView) hasViews.internalFindViewById(R.id.extFeeInfoView));
		aliPayButton = ((Button) hasViews.internalFindViewById(R.id.alipay_button));
		setJoinLessonBarView = ((SetJoinLessonBarView) hasViews.internalFindViewById(R.id.setJoinLessonBarView));
		weChatPayButton = ((Button) hasViews.internalFindViewById(R.id.webchatpay_button));
		myCouponTickets = ((CommonRectBarView) hasViews.internalFindViewById(R.id.myCouponTickets));
		subOrderListView = ((SubOrdersListView) hasViews.internalFindViewById(R.id.subOrderListView));
		orderPayItemsLayout = ((OrderPayItemsLayout) hasViews.internalFindViewById(R.id.orderPayItemsLayout));
		discountItemListView = ((DiscountItemsListView) hasViews.internalFindViewById(R.id.discountItemListView));
		totalPriceTextView = ((TextView) hasViews.internalFindViewById(R.id.total_price_text_view));
		banlancePayItemView = ((BalancePayItemView) hasViews.internalFindViewById(R.id.banlancePayItemView));
		lessonCountTextView = ((TextView) hasViews.internalFindViewById(R.id.lesson_count_text_view));
		orderExpiredTickView = ((OrderExpiredTickView) hasViews.internalFindViewById(R.id.orderExpiredTickView));
		simpleLessonInfoView = ((SimpleLessonInfoView) hasViews.internalFindViewById(R.id.simpleLessonInfoView));
		container = ((LinearLayout) hasViews.internalFindViewById(R.id.container));
		// Listeners are attached only to views found, so a layout without one of these ids leaves
		// that field null and just skips its click handling.
		if (myCouponTickets != null) {
			myCouponTickets.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					OrderPayPage_.this.onMyCouponTicksClicked();
				}

			});
		}
		if (container != null) {
			container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					OrderPayPage_.this.onContainerClicked();
				}

			});
		}
	}

	@Override
	public void updateOrderInfo() {
		// On the main thread the parent method runs at once; from any other thread it is posted
		// and runs later, so the caller does not wait for it.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			super.updateOrderInfo();
		} else {
			handler_.post(new Runnable() {
				@Override
				public void run() {
					OrderPayPage_.super.updateOrderInfo();
				}
			});
		}
	}

	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, OrderPayPage> {

		@Override
		public OrderPayPage build() {
			OrderPayPage_ fragment_ = new OrderPayPage_();
			// The arguments gathered on the builder become the fragment's arguments before it is
			// returned.
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
