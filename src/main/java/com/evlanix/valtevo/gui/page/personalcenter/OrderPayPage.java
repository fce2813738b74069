/*
 * Shows one order and lets the user pay it from the account balance, by Alipay or WeChat, or with
 * a direct confirm button when nothing is left to pay. The order lives in an OrderInfoWrapper,
 * which reloads it from PaymentRequest when it is missing or flagged stale; the flag is set on
 * pause and after a server-side payment result of 0. updateOrderInfo calls itself again once a
 * reload succeeds and then rebuilds every section. The payable total is the order total minus
 * listed discounts minus any balance part, floored at zero. Payment goes through PaymentTask and,
 * on success, leads to an invite page for joinable orders or to the lesson schedule.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.analytics.AnalyticsUtils;
import com.evlanix.android.app.Application;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.utils.ResUtils;
import com.evlanix.android.utils.T;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.app.BasicStorageFactory;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.loader.NotificationLoader;
import com.evlanix.valtevo.gui.page.CouponTicketUsePage;
import com.evlanix.valtevo.gui.page.MyBankAccountPage_;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinPage;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinPageAfterPay_;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.BankAccoutRequest;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.PaymentRequest;
import com.evlanix.valtevo.model.beans.DiscountItem;
import com.evlanix.valtevo.model.beans.InviteToJoinInfo;
import com.evlanix.valtevo.model.beans.LessonToJoinInfo;
import com.evlanix.valtevo.model.beans.OrderInfo;
import com.evlanix.valtevo.model.beans.bankaccount.AccountBalanceBean;
import com.evlanix.valtevo.model.beans.bankaccount.CouponTicketBean;
import com.evlanix.valtevo.model.beans.bankaccount.CouponTicketBeanUtils;
import com.evlanix.valtevo.pay.AlipayOrderPay;
import com.evlanix.valtevo.pay.BalanceOrderPay;
import com.evlanix.valtevo.pay.CommmonInternalResultHandler;
import com.evlanix.valtevo.pay.IOnOrderPayResultInternal;
import com.evlanix.valtevo.pay.IOrderPay;
import com.evlanix.valtevo.pay.WeChatOrderPay;
import com.evlanix.valtevo.task.CheckLoginTask;
import com.evlanix.valtevo.task.GetCouponTicketsTask;
import com.evlanix.valtevo.task.PaymentTask;
import com.evlanix.valtevo.view.CommonRectBarView;
import com.evlanix.valtevo.view.DiscountItemsListView;
import com.evlanix.valtevo.view.PayNoticePopupDialog;
import com.evlanix.valtevo.view.SimpleLessonInfoView;
import com.evlanix.valtevo.view.SubOrderInfoView;
import com.evlanix.valtevo.view.SubOrdersListView;
import com.evlanix.valtevo.view.ValidMobileNumberPopupDialog;
import com.evlanix.valtevo.view.joinlesson.JoinLessonGridView;
import com.evlanix.valtevo.view.joinlesson.SetJoinLessonBarView;
import com.evlanix.valtevo.view.orderpay.BalancePayItemView;
import com.evlanix.valtevo.view.orderpay.OrderExpiredTickView;
import com.evlanix.valtevo.view.orderpay.OrderPayItemsLayout;
import com.evlanix.valtevo.view.orderpay.PasswordDialogView_;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.JSONUtility;
import com.evlanix.net.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment
public class OrderPayPage extends ActionBarPage{

	/**
	 * Key written into each sub-order JSON object by attachJoinLessonPriceIfNeed, holding the
	 * lesson's original price for joinable orders. It is public, so code outside this page can
	 * read the value back from those sub-order objects.
	 */
	public static final String JOIN_LESSON_PRICE_KEY = "join_price";

	// 显示课程信息的View
	@ViewById
	SimpleLessonInfoView simpleLessonInfoView;

	// 子订单的View
	@ViewById
	SubOrdersListView subOrderListView;

	/**
	 * recalculateTotolPrice subtracts getTotalDiscountPrice of this list, so every item added or
	 * removed here changes the payable total.
	 */
	@ViewById
	DiscountItemsListView discountItemListView;

	@ViewById(R.id.lesson_count_text_view)
	TextView lessonCountTextView;

	@ViewById(R.id.total_price_text_view)
	TextView totalPriceTextView;

	@ViewById(R.id.alipay_button)
	Button aliPayButton;

	@ViewById(R.id.webchatpay_button)
	Button weChatPayButton;

	@StringRes(R.string.coupon_ticket_amount_format)
	String couponTicketAcoumtFormat;

	/**
	 * Bar that opens the coupon chooser. setupCouponTicketView sets its text to either the number
	 * of usable coupons or the title of the chosen or bound coupon.
	 */
	@ViewById
	CommonRectBarView myCouponTickets;

	@ViewById
	SubOrderInfoView extFeeInfoView;

	/**
	 * Shown only when the order's ext_flag is 1. joinLessonGridView is shown only when ext_flag is
	 * not 1, so at most one of the two is visible.
	 */
	@ViewById
	SetJoinLessonBarView setJoinLessonBarView;

	@ViewById
	JoinLessonGridView joinLessonGridView;

	/**
	 * The visibility of this item switches the balance part on or off: getPayByBalanceAmount reads
	 * its pay value only while it is VISIBLE.
	 */
	@ViewById
	BalancePayItemView banlancePayItemView;

	@ViewById
	LinearLayout container;

	/**
	 * Takes the place of the pay items when the total is zero. Its click still goes through the
	 * Alipay request path.
	 */
	@ViewById
	Button confirmPayDirectButton;

	/**
	 * Countdown for the order. When it lapses it sets orderIsExpired, which blocks coupon choice
	 * and every pay item click.
	 */
	@ViewById
	OrderExpiredTickView orderExpiredTickView;

	@StringRes(R.string.rmb)
	String rmb;

	@StringRes(R.string.lesson)
	String lessonUnitString;

	/**
	 * Caption format for the join-lesson rebate line. It receives the buyer's position counted
	 * from 1.
	 */
	@StringRes(R.string.join_lesson_discount_item_caption_format)
	String discountItemCaptionFormat;

	@ViewById
	OrderPayItemsLayout orderPayItemsLayout;

	// 支付的Request
	IOrderPay orderPayRequest = null;
	/**
	 * Balance selection state. It moves from UNCHECK to CHECKED when the user picks a partial
	 * balance payment, and back on a second click. It becomes CHECKED_DISABLE when the server
	 * already records a balance payment, and after that balance clicks are ignored.
	 */
	OrderPayItemsLayout.OrderPayItemsStatus orderPayItemsStatus = OrderPayItemsLayout.OrderPayItemsStatus.UNCHECK;

	final OrderInfoWrapper orderInfoWrapper = new OrderInfoWrapper();
	/**
	 * Stays null until the retrieveAccountBalance callback has parsed a response.
	 */
	AccountBalanceBean accountBalanceBean;

	/**
	 * Either set from outside through setLessonToJoinInfo or parsed once from the order;
	 * setupLessonToJoinInfo never overwrites a non-null value.
	 */
	LessonToJoinInfo lessonToJoinInfo;

	/**
	 * Built once and reused, so each refresh adds the same object back after the discount list has
	 * been cleared.
	 */
	DiscountItem joinLessonDiscountItem;

	/**
	 * Keeps the previously seen coupon between refreshes, so each status it reports is relative to
	 * the last call.
	 */
	final CouponStatusHelper couponStatusHelper = new CouponStatusHelper();

	/**
	 * Created lazily and kept, so the coupon chosen there outlives the trip back to this page and
	 * getUserChoosedCouponTicket can still read it.
	 */
	CouponTicketUsePage couponTicketUsePage;

	private boolean orderIsExpired = false;

	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		// Uses an action bar with a right image button. Tapping it runs
		// onAciontBarRightButtonClicked, and showPayNotice clicks it in code.
		super.mActionBarLayoutId = R.layout.action_bar_with_right_button;
		super.mRightImageButtonResourceId = R.drawable.eye;

		getActivity().setTitle(R.string.order_pay_page_title);

		return inflater.inflate(R.layout.fragment_order_pay, container, false);
	}

	/**
	 * Runs on every resume, but only once checkAndJumpToLoginPage reports a logged-in user. If the
	 * stored phone is the text "null", a modal validation dialog must succeed, or the page goes
	 * back without loading. The pay notice appears only while no payment has been started on this
	 * page.
	 */
	@Override
	public void onResumePage()
	{
		if(CheckLoginTask.checkAndJumpToLoginPage(true, false))
		{
			if(AccountRequest.getMobilePhone().equals("null"))
			{
				if(!doValidMobile())
				{
					PageActivity.goPreviousPage();
					return;
				}
			}
			updateOrderInfo();
			
			if(orderPayRequest == null)
				showPayNotice();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks the order stale, so returning from the coupon page, a payment app or another page
		// reloads it from the server.
		orderInfoWrapper.setNeedUpdate(true);
	}

	/**
	 * If a balance part is shown, a password is requested first, and an empty result cancels the
	 * payment. For example, with 30 in the visible balance item, PaymentTask receives
	 * balancePayment 30 together with the chosen channel. With no balance part, the channel is
	 * used with an empty password and 0.
	 */
	private void onPayByAliPayOrWeChatClicked(final IOrderPay normalPayRequest)
	{
		final Context context = getActivity();
		final float payByBalance = getPayByBalanceAmount();
		if(payByBalance > 0)
		{
			String passwd = PasswordDialogView_.build(context).doModalAndGetPassword();
			if(!TextUtils.isEmpty(passwd))
				payOrder(normalPayRequest, passwd, payByBalance);

		}
		else
		{
			payOrder(normalPayRequest, "", 0);
		}

	}

	/**
	 * Toggles the balance part or pays entirely from the balance. Locked orders are rejected. For
	 * example, a total of 120 with a balance of 50 shows 50 in the balance item and recomputes the
	 * total to 70. A total of 40 with a balance of 50 asks for the password and pays 40 from the
	 * balance. With a positive total and a zero balance, the bank account page opens instead.
	 */
	private void onPayByBalanceClicked()
	{
		if(orderInfoWrapper.getOrderInfo() != null && orderInfoWrapper.getOrderInfo().isLocked())
		{
			T.showShort(R.string.illegal_operation_order_info_fixed);
			return;
		}
		// 已经使用了余额支付部分订单金额，直接返回，什么都不做
		if(orderInfoWrapper.isPartPaidByBalance() || orderPayItemsStatus == OrderPayItemsLayout.OrderPayItemsStatus.CHECKED_DISABLE)
			return;

		if(orderPayItemsStatus == OrderPayItemsLayout.OrderPayItemsStatus.UNCHECK)
		{
			final double price  = recalculateTotolPrice();
			float balanceAmout = accountBalanceBean.getAmount();
			if(accountBalanceBean==null || (price>0 && balanceAmout==0f))
			{
				openMyBankAccountPage();
			}
			else if(price > balanceAmout)
			{// 余额不足以支付全部金额时，部分用余额支付
				orderPayItemsStatus = OrderPayItemsLayout.OrderPayItemsStatus.CHECKED;
				banlancePayItemView.setPayValue(balanceAmout);
				banlancePayItemView.setVisibility(View.VISIBLE);
				orderPayItemsLayout.setOrderPayItemsStatus(orderPayItemsStatus);
				updateTotalPrice();
			}
			else
			{
				String passwd = PasswordDialogView_.build(Application.instance()).doModalAndGetPassword();
				if(!TextUtils.isEmpty(passwd))
				{
					Context context = getActivity();
					IOrderPay orderPay = BalanceOrderPay.create(context, new ServerSidePayResponseHandler(context));
					payOrder(orderPay, passwd, (float)price);
				}
			}
		}
		else if(orderPayItemsStatus == OrderPayItemsLayout.OrderPayItemsStatus.CHECKED)
		{
			orderPayItemsStatus = OrderPayItemsLayout.OrderPayItemsStatus.UNCHECK;
			banlancePayItemView.setPayValue(0);
			banlancePayItemView.setVisibility(View.GONE);
			orderPayItemsLayout.setOrderPayItemsStatus(orderPayItemsStatus);
			updateTotalPrice();
		}
	}
	
	
	/**
	 * Reached from payOrder's callback on code 0 and from ServerSidePayResponseHandler on code
	 * 5100. It logs the paid total to analytics. It clears the cached lesson, course and payment
	 * data and the notification cache, so other pages fetch fresh state. After 1.5 s it opens the
	 * invite page for joinable orders, or else returns to an existing LessonSchedulePage or
	 * creates one. Exceptions during that navigation are only printed.
	 */
	protected void processPaidOK()
	{
		T.showLong(R.string.purchase_pending);
		AnalyticsUtils.getInstance().onEvent(getActivity(), "umeng_pay_order", null);
		HashMap<String, String> payamount = new HashMap<String, String> ();
		payamount.put("pay_amount", String.valueOf(orderInfoWrapper.getOrderInfo().getTotalPrice()));
		AnalyticsUtils.getInstance().onEvent(getActivity(), "umeng_pay_amount", payamount);
		DataCacheManager.sTheOne.clear(LessonRequest.class);
		DataCacheManager.sTheOne.clear(CourseRequest.class);
		// do a refresh later.
		DataCacheManager.sTheOne.clear(PaymentRequest.class);
		NotificationLoader.sTheOne.invalidateLocalCache();

		ThreadUtility.postOnUiThreadDelayed(()->{
			try {
				if(!tryHandlePayResultForJoinableOrder())
				{
					if(!PageActivity.popToPage(LessonSchedulePage.class))
					{
						LessonSchedulePage page = new LessonSchedulePage();
						PageActivity.setPage(page, false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}, 1500);
	}

	/**
	 * Does nothing without a valid order id or a pay request. Storing orderPayRequest also stops
	 * later resumes from showing the pay notice again. The coupon id and the sell count are read
	 * at call time.
	 */
	private void payOrder(final IOrderPay _orderPay, final String passwd, final float balancePayment)
	{
		IOrderPay orderPay = _orderPay;
		final int orderId = getOrderId();
		if(orderId < 0 || orderPay == null)
			return;

		orderPayRequest = orderPay;
		PaymentTask.payOrder(orderPay, orderId, getCouponTicketId(), getMaxSellCount()
				,passwd, balancePayment, resultCode ->{
			if(resultCode == 0)
			{
				processPaidOK();
			}
		});
	}

	/**
	 * Blocked when the order has expired or is locked. The same CouponTicketUsePage instance is
	 * reused, so its current selection is kept.
	 */
	@Click(R.id.myCouponTickets)
	protected void onMyCouponTicksClicked()
	{
		if(orderIsExpired)
		{
			T.showShort(R.string.payment_failed_due_to_expired_content);
			return;
		}

		if(orderInfoWrapper.getOrderInfo() != null && orderInfoWrapper.getOrderInfo().isLocked())
		{
			T.showShort(R.string.illegal_operation_order_info_fixed);
			return;
		}

		if(couponTicketUsePage==null)
		{
			couponTicketUsePage=new CouponTicketUsePage();
			couponTicketUsePage.setOrderID(getOrderId());
		}
		PageActivity.setPage(couponTicketUsePage,true);
	}


	/**
	 * REUSE runs the method directly when already on the UI thread and posts it otherwise. On the
	 * first pass it only starts a reload, with itself as the callback. Once the reload succeeds,
	 * needUpdate is false and the second pass renders. If the order id is invalid or the reload
	 * fails, no callback arrives and the page stays as it was.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void updateOrderInfo()
	{
		if(orderInfoWrapper.isNeedUpdate())
		{
			orderInfoWrapper.update(() -> updateOrderInfo());
		}
		else
		{
			if(getActivity()==null)
				return;

			// Must run first, because the sub-order prices, the join views and the rebate line all
			// read lessonToJoinInfo.
			setupLessonToJoinInfo();

			setupLessonInfoView();

			setupSubOrderListView();

			// Clears the list back to the server's discounts before the coupon and rebate lines
			// are added again below.
			setupDiscountItemListView();

			setupCouponTicketView();

			setupSetJoinLessonView();

			setupJoinLessonGridView();

			setupJoinLessonDiscountItemIfNeed();

			// Asynchronous: the balance and the pay item click handling appear only when its
			// callback runs, after the total has already been drawn.
			retrieveAccountBalance();

			setupOrderExpiredTime();

			setupTotalPriceView();
		}
	}

	/**
	 * The chain runs the default web listener and then a parser. Only message type 2 carrying a
	 * JSONObject replaces accountBalanceBean and refreshes the pay items. A parse failure is
	 * printed and leaves the previous bean in place.
	 */
	private void retrieveAccountBalance()
	{
		TaskListenerChain callback = new TaskListenerChain();
		callback.addListener(WebTaskListener.sDefault);
		callback.addListener(response ->{
			if (response.getMessageType() == 2) {
				if (response.getMessage() instanceof JSONObject) {
					try {
						accountBalanceBean = AccountBalanceBean.parseJson(response.getMessage().toString());
						setupAccoutBalanceTextView();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		});

		DataCacheManager.sTheOne.ayncCall(BankAccoutRequest.class, "getAccountBalance", (Object[])null , callback, -1L, true, true);
	}

	/**
	 * Installs one listener that dispatches on the id of the clicked item. Because this runs from
	 * the balance callback, the pay items are handled only after a balance response has arrived.
	 * Focus moves to the container before any action.
	 */
	private void setupAccoutBalanceTextView()
	{
		if(orderPayItemsLayout!=null)
		{
			orderPayItemsLayout.setOnClickListener((View v) -> {
				if(orderIsExpired)
				{
					T.showShort(R.string.payment_failed_due_to_expired_content);
					return;
				}
				final Context context = getActivity();
				if(context == null || v==null)
					return;

				onContainerClicked();

				switch (v.getId())
				{
				case R.id.payViaBalance:
					onPayByBalanceClicked();
					break;
				case R.id.payViaAliPay:
					onPayByAliPayOrWeChatClicked(AlipayOrderPay.create(context, new ServerSidePayResponseHandler(context)));
					break;
				case R.id.payViaWeChat:
					onPayByAliPayOrWeChatClicked(WeChatOrderPay.create(context, new ServerSidePayResponseHandler(context)));
					break;
				}
			});

			// Balance clicks are enabled only when the amount is above 0. The balance item is then
			// synced with what the server recorded.
			if(accountBalanceBean!=null)
			{
				orderPayItemsLayout.setBalanceValue(accountBalanceBean.getAmount());
				orderPayItemsLayout.setPayByBalanceStatus(accountBalanceBean.getAmount()>0);
				setupPayByBalanceView();
			}
		}
	}


	/**
	 * The expiry flag is only ever set to true here; nothing shown resets it.
	 */
	private void setupOrderExpiredTime()
	{
		if(orderExpiredTickView!=null)
		{
			orderExpiredTickView.setOrderInfo(orderInfoWrapper.getOrderInfo());
			orderExpiredTickView.setOnTimeLapsedListener(() ->{
				orderIsExpired = true;
			});
		}
	}

	private void setupLessonToJoinInfo()
	{
		if(lessonToJoinInfo == null)
			lessonToJoinInfo = parseJoinLessonPriceHelperFromOrderInfo();
	}

	/**
	 * When the server records a balance payment, that amount is shown and the selection is locked
	 * as CHECKED_DISABLE. Otherwise the item is hidden. A partial selection made before the
	 * refresh is reset to UNCHECK and clicked again after 10 ms, so the balance part is recomputed
	 * against the new total. If the balance now covers the total, that click may open the password
	 * dialog instead.
	 */
	private void setupPayByBalanceView()
	{
		if(banlancePayItemView!=null)
		{
			if(orderInfoWrapper.isPartPaidByBalance())
			{
				float balancePayVal = (float)orderInfoWrapper.getOrderInfo().getOrderBalancePayment();
				banlancePayItemView.setPayValue(balancePayVal);
				banlancePayItemView.setVisibility(View.VISIBLE);
				orderPayItemsStatus = OrderPayItemsLayout.OrderPayItemsStatus.CHECKED_DISABLE;
			}
			else
			{
				banlancePayItemView.setPayValue(0);
				banlancePayItemView.setVisibility(View.GONE);

				if(orderPayItemsStatus == OrderPayItemsLayout.OrderPayItemsStatus.CHECKED)
				{
					orderPayItemsStatus = OrderPayItemsLayout.OrderPayItemsStatus.UNCHECK;
					ThreadUtility.postOnUiThreadDelayed(()->onPayByBalanceClicked(), 10);
				}
			}
		}
	}

	/**
	 * 设置拼课（人数等信息）。
	 */
	private void setupSetJoinLessonView()
	{
		if(setJoinLessonBarView!=null)
		{
			// Needs both ext_flag 1 and parsed join info; otherwise the bar is hidden.
			if(canSetupMaxMateCount() && lessonToJoinInfo != null)
			{
				setJoinLessonBarView.setVisibility(View.VISIBLE);
				setJoinLessonBarView.setLessonToJoinInfo(lessonToJoinInfo);
			}
			else
				setJoinLessonBarView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shown for joinable orders whose mate count cannot be set, which is the opposite case from
	 * setupSetJoinLessonView.
	 */
	private void setupJoinLessonGridView()
	{
		if(joinLessonGridView != null)
		{
			if(isJoinableOrder() && !canSetupMaxMateCount())
			{
				joinLessonGridView.setLessonToJoinInfo(lessonToJoinInfo);
				joinLessonGridView.setVisibility(View.VISIBLE);
			}
			else
			{
				joinLessonGridView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The rebate is added only once more than one seat has been sold; with a sold count of 1 no
	 * rebate line appears.
	 */
	private void setupJoinLessonDiscountItemIfNeed()
	{
		if(isJoinableOrder() && discountItemListView != null && lessonToJoinInfo!=null
				&& lessonToJoinInfo.getSoldCount() > 1)
		{
			if(joinLessonDiscountItem == null)
				joinLessonDiscountItem = getJoinLessonDiscountItem();
			discountItemListView.addDiscountItem(joinLessonDiscountItem);
		}
	}

	/**
	 * Returns 1 unless the mate count is settable and join info exists. The value is sent to
	 * PaymentTask and also decides whether the invite page opens after payment.
	 */
	protected int getMaxSellCount()
	{
		if(!canSetupMaxMateCount() || lessonToJoinInfo == null)
			return 1;

		// Reached only when ext_flag is 1 and lessonToJoinInfo is set.
		int count = lessonToJoinInfo.getMaxSellCountOfBuyer();
		return count;
	}

	/**
	 * Builds a local discount line whose amount is the rebate for this buyer's position, as given
	 * by getRebatePrice.
	 */
	private DiscountItem getJoinLessonDiscountItem()
	{
		DiscountItem discountItem = new DiscountItem();
		discountItem.setPromotionId(1);
		// 加1是为了把数字+1，否则是从0开始计数。
		int myPos = lessonToJoinInfo.getMyPos();
		double rebate = lessonToJoinInfo.getRebatePrice(myPos);
		String description = String.format(Locale.US, discountItemCaptionFormat, (myPos+1));
		discountItem.setDescription(description);
		discountItem.setDiscountPrice(rebate);
		discountItem.setCreateBy(2);

		return discountItem;
	}

	/**
	 * Looks up the sale info entry keyed by the order's sale info id as a string; for example, id
	 * 37 gives key "37". Returns null when there is no order, no JSON or no matching entry. Buyer
	 * data comes from the lesson info.
	 */
	private LessonToJoinInfo parseJoinLessonPriceHelperFromOrderInfo()
	{
		if(orderInfoWrapper.getOrderInfo() == null || orderInfoWrapper.getOrderInfo().getJsonObject() == null)
			return null;

		final LessonToJoinInfo helper = new LessonToJoinInfo();
		int saleInfoId = orderInfoWrapper.getOrderInfo().getSaleInfoId();
		JSONObject saleInfo = orderInfoWrapper.getOrderInfo().getSaleInfos().optJSONObject(""+saleInfoId);
		if(saleInfo != null)
		{
			helper.parseLessonPriceInfos(saleInfo);
			helper.parseBuyerInfos(orderInfoWrapper.getOrderInfo().getLessonInfo());
			return helper;
		}
		else
			return null;
	}

	private void setupLessonInfoView()
	{
		if(simpleLessonInfoView != null && orderInfoWrapper.getOrderInfo()!=null)
		{
			simpleLessonInfoView.setOrderInfo(orderInfoWrapper.getOrderInfo());
		}
	}

	/**
	 * Prices are attached before the rows are built so each row can read them. Clearing first
	 * keeps refreshes from duplicating rows.
	 */
	private void setupSubOrderListView()
	{
		if(subOrderListView != null && orderInfoWrapper.getOrderInfo()!=null)
		{
			JSONArray subOrders = orderInfoWrapper.getOrderInfo().getSuborderInfos();
			attachJoinLessonPriceIfNeed(subOrders);
			subOrderListView.clearAllSubOrders();
			subOrderListView.addSubOrders(sortSubOrdersByStartTime(subOrders));
		}
	}
	/**
	 * The count text is "/" followed by the number of sub-orders and the unit; for example, 3
	 * sub-orders give "/3" plus the unit.
	 */
	private void setupTotalPriceView()
	{
		// 显示文字为： “/课次” ，其total_price为所有费用的合计
		if (lessonCountTextView != null && orderInfoWrapper.getOrderInfo()!=null)
		{
			updateTotalPrice();
			lessonCountTextView.setText("/" + orderInfoWrapper.getOrderInfo().getSuborderInfos().length() + lessonUnitString);
		}
	}

	/**
	 * 重新计算总价（减去优惠项及余额支付部分），并更新显示。
	 */
	private void updateTotalPrice()
	{
		Double totalPrice = recalculateTotolPrice();
		setTotalPrice(totalPrice);
		// A total of exactly 0 after flooring swaps the pay items for the direct confirm button.
		updateOrderPayItemsLayoutVisibility(totalPrice > 0);
	}

	/**
	 * 当totalPrice小于等于0时，说明无需线上支付，因此需要隐藏支付布局，
	 * 显示直接确认支付的按钮。
	 * @param showOrderPayLayout
	 */
	private void updateOrderPayItemsLayoutVisibility(boolean showOrderPayLayout)
	{
		if (orderPayItemsLayout != null) {
			orderPayItemsLayout.setVisibility(showOrderPayLayout ? View.VISIBLE : View.GONE);
		}
		if (confirmPayDirectButton != null)
		{
			confirmPayDirectButton.setVisibility(showOrderPayLayout ? View.GONE : View.VISIBLE);
			// Set again on each call; a View keeps only its latest click listener. Any visible
			// balance part is still handled by onPayByAliPayOrWeChatClicked.
			confirmPayDirectButton.setOnClickListener(v -> {
				onPayByAliPayOrWeChatClicked(AlipayOrderPay.create(Application.instance(), new ServerSidePayResponseHandler(Application.instance())));
			});
		}
	}

	/**
	 * The server's discounts form the base list; the coupon and rebate lines are added after it.
	 */
	private void setupDiscountItemListView()
	{
		if(discountItemListView != null && orderInfoWrapper.getOrderInfo()!=null)
		{
			discountItemListView.clearAllDiscountItems();
			discountItemListView.addDiscountItems(orderInfoWrapper.getOrderInfo().getDiscountItemList());
		}
	}

	/**
	 * BOUND means the server's discount list already holds the coupon, so the list and the total
	 * are left as they are. In every other case, a coupon line already in the list is removed
	 * first, then the chosen coupon is added or the coupon count is fetched, and the total is
	 * recomputed.
	 */
	private void setupCouponTicketView()
	{
		// 先解析其current Status
		couponStatusHelper.parseStatus(orderInfoWrapper.getOrderInfo(), getUserChoosedCouponTicket());

		final CouponStatusHelper.CouponStatus couponStatus = couponStatusHelper.getStatus();
		final CouponTicketBean couponTicketBean = couponStatusHelper.getCouponTicketBean();
		if(couponStatus == CouponStatusHelper.CouponStatus.BOUND)
		{// 如果该订单已绑定了优惠券
			myCouponTickets.setTitle(ResUtils.getString(R.string.discount_info_caption));
			myCouponTickets.setDesc(couponTicketBean.getTitle());
		}
		else
		{
			DiscountItem curCouponItem= discountItemListView.getACouponDiscountItem();
			if(curCouponItem != null)
				discountItemListView.removeDiscountItem(curCouponItem);

			if(couponStatus == CouponStatusHelper.CouponStatus.NO_SET || couponStatus == CouponStatusHelper.CouponStatus.REMOVED)
			{
				setupCouponTickView();
				myCouponTickets.setTitle(ResUtils.getString(R.string.use_coupon_ticket_page_title));
			}
			else if(couponStatus == CouponStatusHelper.CouponStatus.CHANGED
					|| couponStatus == CouponStatusHelper.CouponStatus.ADDED
					|| couponStatus == CouponStatusHelper.CouponStatus.NO_CHANGE)
			{
				// 把改变了的优惠券信息添加到优惠明细中。
				discountItemListView.addDiscountItem(CouponTicketBeanUtils.parseCouponTicketBean(couponTicketBean));
				myCouponTickets.setDesc(couponTicketBean.getTitle());
				myCouponTickets.setTitle(ResUtils.getString(R.string.discount_info_caption));
				
				// A new or different coupon resets a partial balance selection to UNCHECK. When
				// the balance callback later runs setupPayByBalanceView, the item is simply hidden
				// instead of being recomputed.
				if(couponStatus == CouponStatusHelper.CouponStatus.ADDED || couponStatus == CouponStatusHelper.CouponStatus.CHANGED)
				{
					clearPayByBalanceStatusIfNeeded();
				}
			}

			updateTotalPrice();
		}
	}

	private void clearPayByBalanceStatusIfNeeded()
	{
		if(orderPayItemsStatus == OrderPayItemsLayout.OrderPayItemsStatus.CHECKED)
			orderPayItemsStatus = OrderPayItemsLayout.OrderPayItemsStatus.UNCHECK;
	}

	/**
	 * Fetches the coupons usable for this order asynchronously and formats their count into the
	 * bar; for example, 3 tickets pass 3 to the format. A null result leaves the bar text
	 * unchanged.
	 */
	private void setupCouponTickView()
	{
		if (myCouponTickets != null)
		{
			GetCouponTicketsTask.doTask(getOrderId())
			.subscribe(tickets ->{
				if(tickets != null)
					myCouponTickets.setDesc(String.format(Locale.US, couponTicketAcoumtFormat,  tickets.size()));
			});
		}
	}

	/**
	 * 是否可以设置拼课人数的View（SetJoinLessonBarView），
	 * ext_flag为1时。
	 */
	private boolean canSetupMaxMateCount()
	{
		// A missing ext_flag defaults to 0, so it counts as not settable.
		return orderInfoWrapper.getOrderInfo()!=null && JSONResultObject.getIntRecursive(orderInfoWrapper.getOrderInfo().getOrderInfo(), "ext_flag", 0) == 1;
	}

	/**
	 * 是否为可拼课的订单（max_sell_count大于1）。
	 */
	private boolean isJoinableOrder()
	{
		// A missing value defaults to 0; for example, max_sell_count 1 is not joinable and 2 is.
		return orderInfoWrapper.getOrderInfo()!=null
				&& JSONResultObject.getIntRecursive(orderInfoWrapper.getOrderInfo().getLessonInfo(), "max_sell_count", 0) > 1;
	}

	/**
	 * 把subOrder进行一下排序，按上课的时间排序。
	 */
	protected  List<JSONObject> sortSubOrdersByStartTime(JSONArray subOrders)
	{
		final List<JSONObject> subOrderList = new ArrayList<JSONObject>();
		if(subOrders == null || subOrders.length() == 0)
			return subOrderList;
		subOrderList.addAll(JSONUtility.toArrayList(subOrders));

		Collections.sort(subOrderList, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				Calendar lCalendar = Utility.parseTimeFromServerFormat(lhs.optString("lesson_start_time"));
				Calendar rCalendar = Utility.parseTimeFromServerFormat(rhs.optString("lesson_start_time"));

				return lCalendar.compareTo(rCalendar);
			}
		});

		return subOrderList;
	}

	/**
	 * 当订单是joinable时，把原价直接写到每一个子订单的JsonObject里。
	 */
	private void attachJoinLessonPriceIfNeed(JSONArray subOrders)
	{
		if(subOrders != null && isJoinableOrder() && lessonToJoinInfo != null)
		{
			final double originalPrice = lessonToJoinInfo.getOriginalPrice();
			for(int i=0; i<subOrders.length(); i++)
			{
				JSONObject object = subOrders.optJSONObject(i);
				try {
					object.put(JOIN_LESSON_PRICE_KEY, originalPrice);
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Returns true only when the modal dialog returns 0.
	 */
	private boolean 	doValidMobile()
	{
		final ValidMobileNumberPopupDialog dialog = new ValidMobileNumberPopupDialog(getActivity());
		return dialog.doModal() == 0;
	}

	/**
	 * A stored value of 0, which is also the default when the key is absent, shows the notice by
	 * clicking the action bar button as a user would; any other value suppresses it.
	 */
	private void showPayNotice()
	{
		final long noticeDontShow = BasicStorageFactory.instance().getStorage().getLong("pay_notice_dont_show", 0);
		if(noticeDontShow == 0)
		{
			getRightImageButton().performClick();
		}
	}

	/**
	 * 当不是团购课程时、或跳转到邀请页不成功时，返回false；
	 * 否则，返回true。
	 * @return
	 */
	private boolean tryHandlePayResultForJoinableOrder()
	{
		boolean result = false;
		if(getMaxSellCount() > 1 || isJoinableOrder())
		{// 当该订单是团购课程或单节可拆分，则跳转到发送邀请页；
			// 否则，直接退出，什么也不做。
			try {
				// The course and lesson ids come from the first sub-order and fall back to -1.
				// Without seller info the seller id is -1 and the name is empty. Any exception,
				// such as having no sub-orders, leaves the result false, so the caller goes to the
				// schedule page.
				JSONObject subOrderJsonObject = orderInfoWrapper.getOrderInfo().getSuborderInfos().optJSONObject(0);
				final int courseId = subOrderJsonObject.optInt("course_id", -1);
				final int lessonId = subOrderJsonObject.optInt("course_lesson_id", -1);
				int sellerID = -1;
				String sellerName = "";
				
				JSONObject sellerObject = orderInfoWrapper.getOrderInfo().getSellerInfo();
				if(sellerObject != null)
				{
					sellerID = sellerObject.optInt("id");
					sellerName = sellerObject.optString("nickname", "");
				}
				
				InviteToJoinInfo info = new InviteToJoinInfo(courseId, lessonId, sellerID, sellerName );
				InviteToJoinPage page = new InviteToJoinPageAfterPay_();
				page.setInviteToJoinInfo(info);
				PageActivity.setPage(page, false);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	@Override
	protected void onAciontBarRightButtonClicked(View v) {
		PayNoticePopupDialog popupDialog = new PayNoticePopupDialog();
		popupDialog.doModal();
	}

	/**
	 * Supplying the order in advance lets the first resume render without a reload, since
	 * isNeedUpdate is false while the info is present and the flag is not set.
	 */
	public void setOrderInfo(JSONObject orderInfo)
	{
		orderInfoWrapper.setOrderInfo(new OrderInfo(orderInfo));
	}

	/**
	 * Needed for every reload; an id of 0 or less makes update show an error and load nothing.
	 */
	public void setOrderId(int mOrderId) {
		orderInfoWrapper.setOrderId(mOrderId);
	}

	protected void setTotalPrice(double price)
	{
		if(totalPriceTextView != null)
		{
			// The currency string comes first, then the price with two decimals; for example, 70
			// becomes rmb + "70.00".
			String priceString = rmb + String.format("%.2f", Double.valueOf(price));			
			totalPriceTextView.setText(com.evlanix.valtevo.view.Utility.getPriceSpannableString(priceString));
		}
	}

	private float getPayByBalanceAmount()
	{
		return (banlancePayItemView.getVisibility() == View.VISIBLE) ? banlancePayItemView.getPayValue() : 0;
	}

	/**
	 * Subtracts the listed discounts, then the visible balance part, and floors the result at
	 * zero. For example, a total of 150 with 20 in discounts and 50 from the balance gives 80,
	 * while discounts of 200 give 0.
	 */
	protected Double recalculateTotolPrice()
	{
		double price = orderInfoWrapper.getOrderInfo() == null ? 
				0d : orderInfoWrapper.getOrderInfo().getTotalPrice();

		// 减去优惠项的总和
		price -= discountItemListView.getTotalDiscountPrice();

		price-=getPayByBalanceAmount();
		
		if(price < 0)
			price = 0.d;

		return price;
	}

	@Click(R.id.container)
	protected void onContainerClicked()
	{
		if(container != null)
			container.requestFocus();
	}

	private void openMyBankAccountPage()
	{
		PageActivity.setPage(new MyBankAccountPage_(), true);
	}

	/**
	 * Returns 0 when no coupon is chosen; this value goes to PaymentTask.
	 */
	public int getCouponTicketId()
	{
		final CouponTicketBean bean = getUserChoosedCouponTicket();
		return bean == null ? 0 : bean.getId();
	}

	protected CouponTicketBean getUserChoosedCouponTicket()
	{
		return couponTicketUsePage == null ? null : couponTicketUsePage.getSelectedCouponTicket();
	}

	/**
	 * 获取当前Order的orderId，如果orderInfo未被赋值，则返回-1。
	 */
	public int getOrderId() {
		return (orderInfoWrapper == null || orderInfoWrapper.getOrderInfo() == null ) ? -1 : orderInfoWrapper.getOrderInfo().getOrderId();
	}

	/**
	 * Setting this before the first render stops setupLessonToJoinInfo from parsing the order.
	 */
	public void setLessonToJoinInfo(LessonToJoinInfo lessonToJoinInfo) {
		this.lessonToJoinInfo = lessonToJoinInfo;
	}

	/**
	 * Holds the order, its id, the stale flag and one listener, which each call to update
	 * replaces. The page must supply either the order itself or a positive id.
	 */
	static class OrderInfoWrapper
	{
		private OrderInfo mOrderInfo = null;
		private int mOrderId = -1;
		private boolean needUpdate = false;
		private OnOrderInfoUpdatedListener onOrderInfoUpdatedListener;

		public boolean isNeedUpdate()
		{
			return mOrderInfo == null || needUpdate;
		}

		/**
		 * Requires a loaded order, since it reads mOrderInfo directly.
		 */
		public boolean isPartPaidByBalance()
		{
			return mOrderInfo.getOrderBalancePayment()> 0;
		}

		public void setNeedUpdate(boolean needUpdate) {
			this.needUpdate = needUpdate;
		}

		public OrderInfo getOrderInfo() {
			return mOrderInfo;
		}

		public void setOrderInfo(OrderInfo orderInfo) {
			this.mOrderInfo = orderInfo;
		}

		public void setOrderId(int orderId)
		{
			mOrderId = orderId;
		}

		/**
		 * The listener is stored even when the id is invalid, but it is never called in that case.
		 */
		public void update(final OnOrderInfoUpdatedListener listener)
		{
			onOrderInfoUpdatedListener = listener;
			if(mOrderId<=0)
			{
				T.showShort("Order Id was wrong, please refresh and try again!");
				return;
			}

			updateOrderInfoInBg();
		}

		/**
		 * On message type 2, a non-null payload replaces the order, clears the stale flag and
		 * notifies the listener. A null payload only shows a toast, so the listener is not called.
		 * The payload is cast to JSONObject.
		 */
		protected void updateOrderInfoInBg()
		{
			TaskListenerChain callback = new TaskListenerChain();
			callback.addListener(WebTaskListener.sDefault);
			callback.addListener(new TaskListener() {

				@Override
				public Object onProcessTaskMessage(TaskMessage message) {

					if(message == null)
						return null;

					if(message.getMessageType() == 2)
					{
						if(message.getMessage() != null)
						{
							setOrderInfo(new OrderInfo((JSONObject)message.getMessage()));
							needUpdate = false;
							notifyUpdated();
						}
						else
						{
							T.showShort("Retrieve order info failed, please try again later!");
						}
					}
					return null;
				}
			});

			DataCacheManager.sTheOne.ayncCall(PaymentRequest.class, "getOrderInfo", new Object[]{mOrderId}, 
					callback, "onProcessTaskMessage", Long.MIN_VALUE, true, true);
		}

		interface OnOrderInfoUpdatedListener
		{
			void onOrderInfoUpdated();
		}
		
		protected void notifyUpdated()
		{
			if(onOrderInfoUpdatedListener != null)
				onOrderInfoUpdatedListener.onOrderInfoUpdated();
		}
	}

	/**
	 * The coupon and status are kept between calls, so each status describes the change since the
	 * previous parse.
	 */
	static class CouponStatusHelper
	{
		CouponStatus status = CouponStatus.NO_CHANGE;
		CouponTicketBean couponTicketBean = null;

		enum CouponStatus
		{
			NO_SET, // 未设置
			BOUND,  // orderInfo的getDiscountItems()中存在一个优惠券项
			ADDED,
			REMOVED,
			CHANGED,
			NO_CHANGE
		}

		/**
		 * A coupon found in the server's discount list wins and returns at once as BOUND. An
		 * exception while scanning is ignored and handled as the unbound case. The do/while(false)
		 * lets break skip the later checks. Example sequence: nothing chosen gives NO_SET;
		 * choosing id 5 gives ADDED; refreshing with 5 gives NO_CHANGE; choosing 7 gives CHANGED;
		 * clearing the choice gives REMOVED with the bean reset, so the next call gives NO_SET.
		 */
		public void parseStatus(final OrderInfo orderInfo, CouponTicketBean useChoosedBean)
		{
			do
			{
				try {
					for(DiscountItem item : orderInfo.getDiscountItemList())
					{
						if(item.isCoupon())
						{
							couponTicketBean = CouponTicketBeanUtils.parseCouponTicketBean(item);
							status = CouponStatus.BOUND;
							return;
						}
					}
				} catch (Throwable e) { }

				// 如果未bound且之前没有优惠券，则根据用户是否选择了优惠券设置状态。
				if(couponTicketBean == null)
				{
					if(useChoosedBean == null)
					{
						status = CouponStatus.NO_SET;
					}
					else
					{
						couponTicketBean = useChoosedBean;
						status = CouponStatus.ADDED;
					}
					break;
				}

				// 当couponTicketBean不为null时，useChoosedBean为null时，设置为removed；前后id相同时，设置为No_changed。
				if(useChoosedBean == null)
				{
					couponTicketBean = null;
					status = CouponStatus.REMOVED;
				}
				else if(couponTicketBean.getId() == useChoosedBean.getId())
				{
					status = CouponStatus.NO_CHANGE;
				}
				else
				{
					couponTicketBean = useChoosedBean;
					status = CouponStatus.CHANGED;
				}
			}while(false);
		}

		public CouponStatus getStatus() {
			return status;
		}

		public CouponTicketBean getCouponTicketBean() {
			return couponTicketBean;
		}
	}

	/**
	 * An inner class, so it can reach orderInfoWrapper and processPaidOK. The shared result
	 * handler always runs first.
	 */
	class ServerSidePayResponseHandler implements IOnOrderPayResultInternal
	{
		CommmonInternalResultHandler resultHandler;
		public ServerSidePayResponseHandler(final Context context)
		{
			resultHandler = CommmonInternalResultHandler.create(context);
		}
		@Override
		public void onOrderPayResultInternal(int resultCode, Object resultObject) {
			if(resultHandler != null)
				resultHandler.onOrderPayResultInternal(resultCode, resultObject);
			
			// Code 0 here only marks the order stale; for code 0, processPaidOK runs from
			// payOrder's PaymentTask callback instead. Code 5100 runs processPaidOK directly.
			if(resultCode == 0)
			{
				// set it true, force to get the new data when this page is
				// shown. this can update the order status.
				orderInfoWrapper.setNeedUpdate(true);
			}
			else if(resultCode == 5100)
			{
				processPaidOK();
			}
		}
	}
}
