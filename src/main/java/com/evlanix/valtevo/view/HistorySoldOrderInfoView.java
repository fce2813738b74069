/*
 * Shows one sold lesson order with the buyer's details: order number, price, course, buyer name
 * and figure, site address, time span, a colored status line and, for buyer refund requests, a
 * countdown. setSubOrderInfo stores the order and calls updateContent, which fills each view in
 * turn on the UI thread. updateContent also runs once the views are bound, and does nothing until
 * both an order and the views exist. Site and refunding info arrive asynchronously and are applied
 * only if the order captured before the request is still the current one, so a reused view never
 * shows another order's data.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evlanix.android.gui.TimeLapseView;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.CourseDetailPage;
import com.evlanix.valtevo.gui.page.CourseDetailPage_;
import com.evlanix.valtevo.model.HistoryOrderTaskOperator;
import com.evlanix.valtevo.model.HistorySoldOrderTaskOperator;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.SiteManager;
import com.evlanix.valtevo.model.beans.SiteInformation;
import com.evlanix.valtevo.model.beans.SubOrderInfo;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.Utility;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONObject;

@EViewGroup(R.layout.view_history_oder_info)
public class HistorySoldOrderInfoView extends BaseHistoryOrderInfoView {

	/**
	 * 259200 s is 3 days; it is passed to the countdown view both as its days-mode threshold and
	 * as its alert threshold.
	 */
	private static final long SHOW_IN_DAYS_THRESHOLD_IN_SECONDS = 259200; // 3 days.
	/**
	 * 604800 s is 7 days, added to the buyer's refund request time to get the end of the refund
	 * window.
	 */
	private static final int REFUNDING_PENDING_TIME_IN_SECONDS = 604800; // 1 week.

	/**
	 * 30000 ms, passed to the refunding-info request made in setupTimeLapseView.
	 */
	private static final int SERVER_TIME_CACHE_DURATION_IN_MILISECOND = 30000;

	@ViewById
	TimeLapseView timeTickTextView;

	@ViewById
	TextView lessonEndTextView;

	@ViewById
	TextView addressTextView;

	@ViewById
	TextView coursNameTextView;

	@ViewById
	TextView priceTextView;

	@ViewById
	TextView statusTextView;

	@ViewById
	View viewOrderAgain;

	@ColorRes(R.color.red_color)
	protected int redColor;

	@ColorRes(R.color.blue_color)
	protected int blueColor;

	@ColorRes(R.color.text_color)
	protected int normalTextColor;

	@StringRes(R.string.price_format)
	String priceFormatString;

	@ViewById
	TextView nameTextView;

	@ViewById
	TextView timeSpanTextView;

	@ViewById
	TextView orderNumberTextView;

	@ViewById
	FigureImageView figureImageView;

	/**
	 * Order currently shown; every async callback compares the order it captured against this
	 * field to drop stale results.
	 */
	SubOrderInfo subOrderInfo;

	/**
	 * Site returned by the address lookup, handed to the course page when the order-again view is
	 * tapped; null until a lookup for the current order succeeds.
	 */
	SiteInformation siteInformation;
	
	/**
	 * The refund_info object from the last refunding-info response; the source of
	 * getRefundingReason.
	 */
	JSONObject refundingInfoJsonObject;

	public HistorySoldOrderInfoView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
	}

	public HistorySoldOrderInfoView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	public HistorySoldOrderInfoView(Context ctx) {
		super(ctx);
	}

	@AfterViews
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void updateContent() {
		// Called both after the views are bound and from setSubOrderInfo, so whichever happens
		// second does the work; orderNumberTextView serves as the sign that the injected views are
		// bound.
		if (orderNumberTextView == null || subOrderInfo == null) {
			return;
		}
		resetOrderTaskOperator();
		this.setupOrderNumber();
		this.setupOrderPrice();
		this.setupCourseName();
		this.setupName();
		this.setupAddress();
		this.setupFigureImageView();
		this.setupTimeSpan();
		this.setupEndIndicator();
		// setupStatus hides the countdown before setupTimeLapseView starts, so the countdown
		// reappears only for a refunding order whose info arrives later.
		this.setupStatus();
		this.setupTimeLapseView();
		this.setupOrderAgain();
	}

	/**
	 * setRefundingInfo casts historyOrderTaskOperator to HistorySoldOrderTaskOperator, which
	 * matches the type this method returns.
	 */
	@Override
	protected HistoryOrderTaskOperator createHistoryOrderTaskOperator() {
		return new HistorySoldOrderTaskOperator(getContext(), getSubOrderInfo());
	}

	@Background
	protected void setupTimeLapseView() {
		// Captured so that, when the blocking request returns on this background thread, results
		// for an order that was replaced meanwhile are dropped.
		final SubOrderInfo requestedOrder = subOrderInfo;
		if (requestedOrder != null && isRefundingOrder()) {
			final DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(LessonRequest.class, "getRefundingInfo",
					new Object[] { requestedOrder.getSubOrderId() }, WebTaskListener.sDefault, "onProcessTaskMessage",
					SERVER_TIME_CACHE_DURATION_IN_MILISECOND, false, true);
			if (result != null && result.getData() instanceof JSONObject && requestedOrder == subOrderInfo) {
				final JSONObject retJsonObject = (JSONObject) result.getData();
				// Missing keys yield empty strings, and either one being empty skips the whole
				// update.
				final String refundingTimeString = JSONResultObject.getStringRecursive(retJsonObject, "buyer_time", "");
				final String serverTimeString = JSONResultObject.getStringRecursive(retJsonObject, "server_time", "");
				if (!TextUtils.isEmpty(refundingTimeString) && !TextUtils.isEmpty(serverTimeString)) {
					final Calendar endTimeCalendar = Utility.parseTimeFromServerFormat(refundingTimeString);
					// Example: a buyer_time at noon on day 1 gives an end time at noon on day 8.
					endTimeCalendar.add(Calendar.SECOND, REFUNDING_PENDING_TIME_IN_SECONDS);

					final Calendar serverTimeCalendar = Utility.parseTimeFromServerFormat(serverTimeString);
					// Once server time is past the window, the status becomes S_REFUNDED_NO_FALT
					// and updateContent redraws; that redraw calls setupTimeLapseView again, but
					// the order no longer counts as refunding, so no further request is made.
					if (serverTimeCalendar.after(endTimeCalendar)) {
						// refunding period is over: treat as refunded
						requestedOrder.setStatus(SubOrderInfo.S_REFUNDED_NO_FALT);
						updateContent();
					} else {
						// Otherwise the countdown runs to the window end, measured from server
						// time rather than device time.
						setTimeLapseTimeView(endTimeCalendar, serverTimeCalendar);
						setRefundingInfo(retJsonObject.optJSONObject("refund_info"));
					}
				}
			}
		}
	}

	/**
	 * Maps the order status to a string resource and a color: states still waiting on someone in
	 * blue, settled ones in the normal text color. For example, S_CONFIRMED gives
	 * teacher_confirmed in the normal color, while an unlisted status leaves empty text in blue.
	 */
	protected void fillStatusInfo2TextView(final TextView txtView) {
		if (txtView == null) {
			return;
		}

		int txtStrId = 0;
		int forColor = blueColor;
		switch (subOrderInfo.getStatus()) {
		case SubOrderInfo.S_UNPAID:
			txtStrId = R.string.teacher_wait_to_pay;
			forColor = blueColor;
			break;
		case SubOrderInfo.S_PAID:
			forColor = blueColor;
			txtStrId = R.string.teacher_wait_to_take;
			break;
		case SubOrderInfo.S_CONFIRMED:
			forColor = normalTextColor;
			txtStrId = R.string.teacher_confirmed;
			break;
		case SubOrderInfo.S_CANCELED_NO_PENALTY:
			txtStrId = R.string.teacher_lesson_cancled_by_buyer_no_penalty;
			forColor = normalTextColor;
			break;
		case SubOrderInfo.S_CANCELED_WITH_PENALTY:
			txtStrId = R.string.teacher_lesson_cancled_by_buyer_with_penalty;
			forColor = normalTextColor;
			break;
		case SubOrderInfo.S_REFUNDING_NO_FALT:
			txtStrId = R.string.teacher_refunding_request_by_buyer;
			forColor = blueColor;
			break;
		case SubOrderInfo.S_REFUNDING_WITH_FALT:
			txtStrId = R.string.teacher_refunding_request_by_buyer_with_fault;
			forColor = blueColor;
			break;
		case SubOrderInfo.S_REFUNDING_PENDING:
			txtStrId = R.string.teacher_refunding_pending;
			forColor = blueColor;
			break;
		case SubOrderInfo.S_REFUNDED_WITH_FALT:
			txtStrId = R.string.teacher_refunded_with_fault;
			forColor = normalTextColor;
			break;
		case SubOrderInfo.S_REFUNDED_NO_FALT:
			txtStrId = R.string.teacher_refunded;
			forColor = normalTextColor;
			break;
		case SubOrderInfo.S_CANCELED_BY_TEACHER:
		case SubOrderInfo.S_CANCELED_BY_TEACHER_BEFOR_PAID:
		case SubOrderInfo.S_CANCELED_BY_TEACHER_BEFOR_PAID_CONFLICT:
			txtStrId = R.string.teacher_lesson_cancled_by_me;
			forColor = normalTextColor;
			break;
		case SubOrderInfo.S_CONFIRMED_CANCEL_WITH_FALT:
			txtStrId = R.string.teacher_confirmed_lesson_cancled_by_me_with_fault;
			forColor = normalTextColor;
			break;
		case SubOrderInfo.S_CONFRIMED_CANCEL_NO_FALT:
			txtStrId = R.string.teacher_confirmed_lesson_cancled_by_me;
			forColor = normalTextColor;
			break;
		case SubOrderInfo.S_CONFIRMED_REFUND_WITH_FALT:
			txtStrId = R.string.teacher__confirmed_refunded_with_fault;
			forColor = normalTextColor;
			break;
		case SubOrderInfo.S_CONFIRMED_REFUND_NO_FALT:
			txtStrId = R.string.teacher__confirmed_refunded_no_fault;
			forColor = normalTextColor;
			break;
		case SubOrderInfo.S_CONFIRMED_NO_REFUND:
			txtStrId = R.string.teacher_refunding_denied;
			forColor = normalTextColor;
			break;
		case SubOrderInfo.S_CANCELED_BY_CREATOR:
		case SubOrderInfo.S_CANCELED_BY_CREATOR_BEFOR_PAID:
		case SubOrderInfo.S_CANCELED_BY_CREATOR_BEFOR_PAID_CONFLICT:
			forColor = normalTextColor;
			txtStrId = R.string.teacher_canceled_by_creator;
			break;
		case SubOrderInfo.S_WAIT_TO_CONFIRM:
			forColor = blueColor;
			txtStrId = R.string.teacher_wait_to_confirm;
			break;
		case SubOrderInfo.S_WAIT_TO_PAY:
			forColor = blueColor;
			txtStrId = R.string.teacher_wait_to_pay;
			break;
		default:
			break;
		}

		txtView.setTextColor(forColor);
		if (txtStrId == 0) {
			txtView.setText("");
		} else {
			txtView.setText(txtStrId);
		}

		// Hides the order-again view whatever the status is.
		viewOrderAgain.setVisibility(View.GONE);
	}

	/**
	 * True when there is no order or no buyer info, so a load is still tried; otherwise true only
	 * when the buyer info has has_figure equal to 1.
	 */
	protected boolean hasFigure() {
		return subOrderInfo == null || subOrderInfo.getBuyerInfo() == null || subOrderInfo.getBuyerInfo().optInt("has_figure", 0) == 1;
	}

	/**
	 * -1 when no order is set; setupFigureImageView also passes -1 when there is no figure.
	 */
	protected int getFigureUserId() {
		return (subOrderInfo == null ? -1 : subOrderInfo.getBuyerId());
	}

	protected String getShownName() {
		return subOrderInfo == null ? "" : subOrderInfo.getBuyerName();
	}

	private void setRefundingInfo(final JSONObject refundInfo) {
		if (refundInfo != null) {
			this.refundingInfoJsonObject = refundInfo;
			((HistorySoldOrderTaskOperator) this.historyOrderTaskOperator).setRefundingDesc(getRefundingReason());
		}
	}
	
	/**
	 * Empty until refund_info has arrived; optString gives an empty string when buyer_description
	 * is missing.
	 */
	public String getRefundingReason() {
		return (refundingInfoJsonObject == null ? "" : refundingInfoJsonObject.optString("buyer_description"));
	}

	/**
	 * Shows the countdown only if the order still counts as refunding when this runs on the UI
	 * thread, which can be later than the background check.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void setTimeLapseTimeView(final Calendar startCalendar, final Calendar serverCalendar) {
		if (timeTickTextView != null) {
			timeTickTextView.setVisibility(isRefundingOrder() ? View.VISIBLE : View.GONE);
			if (isRefundingOrder()) {
				timeTickTextView.setShowInDaysModeThresholdSeconds(SHOW_IN_DAYS_THRESHOLD_IN_SECONDS);
				timeTickTextView.setAlertSeconds(SHOW_IN_DAYS_THRESHOLD_IN_SECONDS);
				timeTickTextView.setEndTime(startCalendar, serverCalendar);
			}
		}
	}

	/**
	 * Only the two buyer refund-request states count; S_REFUNDING_PENDING does not. It
	 * dereferences subOrderInfo, so an order must be set before calling.
	 */
	private boolean isRefundingOrder() {
		return subOrderInfo.getStatus() == SubOrderInfo.S_REFUNDING_NO_FALT
				|| subOrderInfo.getStatus() == SubOrderInfo.S_REFUNDING_WITH_FALT;
	}

	private void setupStatus() {
		if (statusTextView != null) {
			fillStatusInfo2TextView(statusTextView);
		}
		if (timeTickTextView != null) {
			timeTickTextView.setVisibility(View.GONE);
		}
	}

	private void setupEndIndicator() {
		if (lessonEndTextView != null) {
			int endVisibility = View.GONE;
			// The lesson-end marker is shown only for S_CONFIRMED.
			if (subOrderInfo.getStatus() == SubOrderInfo.S_CONFIRMED) {
				endVisibility = View.VISIBLE;
			}
			lessonEndTextView.setVisibility(endVisibility);
		}
	}

	private void setupTimeSpan() {
		if (timeSpanTextView != null) {
			final Calendar startTime = subOrderInfo.getStartTime();
			final Calendar endTime = subOrderInfo.getEndTime();

			// Builds the month-date of the start, a space, the start hour:minute, '-' and the end
			// hour:minute; the end's date is not shown.
			final StringBuffer timeStr = new StringBuffer();
			timeStr.append(Utility.getMonthDateString(startTime));
			timeStr.append(' ');
			timeStr.append(Utility.getHourMinueString(startTime));
			timeStr.append('-');
			timeStr.append(Utility.getHourMinueString(endTime));

			timeSpanTextView.setText(timeStr);
		}
	}

	private void setupFigureImageView() {
		if (figureImageView != null) {
			figureImageView.loadFigure(hasFigure() ? getFigureUserId() : -1);
		}
	}

	private void setupAddress() {
		if (addressTextView != null) {

			final SubOrderInfo requestedOrder = subOrderInfo;
			// The lookup completes asynchronously; the captured order guards against the view
			// having moved on to another order.
			SiteManager.sTheOne.getSiteInfomationByIdAsync(requestedOrder.getSiteId(), new SiteManager.OnGotSiteInformationListener() {

				@Override
				public void onGotSiteInformationListener(SiteInformation obj) {
					if (obj != null && requestedOrder == subOrderInfo) {
						siteInformation = obj;
						addressTextView.setText(obj.getAddress());
					}
				}

			});

		}
	}

	private void setupName() {
		if (nameTextView != null) {
			nameTextView.setText(getShownName());
		}
	}

	private void setupCourseName() {
		if (coursNameTextView != null) {
			coursNameTextView.setText(subOrderInfo.getCourseName());
		}
	}

	private void setupOrderPrice() {
		if (priceTextView != null) {
			// priceFormatString is a format resource filled with the order price.
			priceTextView.setText(String.format(priceFormatString, subOrderInfo.getPrice()));
		}
	}

	private void setupOrderNumber() {
		if (orderNumberTextView != null) {
			// Concatenating with "" turns the id into text.
			orderNumberTextView.setText("" + subOrderInfo.getPayOrderId());
		}
	}

	private void setupOrderAgain() {

		if (subOrderInfo == null) {
			viewOrderAgain.setVisibility(View.GONE);
		} else {
			final JSONObject courseObject = subOrderInfo.getCourseInfo();
			if (courseObject == null) {
				viewOrderAgain.setVisibility(View.GONE);
			} else {

				// optInt yields 0 when the course JSON has no id.
				final int courseID = courseObject.optInt("id");
				viewOrderAgain.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CourseDetailPage page = new CourseDetailPage_();
						page.setCourseInfo(courseObject);
						page.setCourseId(courseID);
						// siteInformation is read at tap time, so it is null if the address lookup
						// has not yet delivered.
						page.setInitSelectedSite(siteInformation);
						PageActivity.setPage(page, true);
					}
				});
			}
		}

	}

	/**
	 * Stores the order and refreshes; before the views are bound the refresh returns early, and it
	 * runs again after binding.
	 */
	public void setSubOrderInfo(final SubOrderInfo subOrderInfo) {
		this.subOrderInfo = subOrderInfo;
		updateContent();
	}

	public SubOrderInfo getSubOrderInfo() {
		return subOrderInfo;
	}

}
