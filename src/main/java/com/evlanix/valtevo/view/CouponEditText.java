/*
 * Coupon code field for an order. The user types a code and validates it with a PaymentRequest
 * queryCoupon call in the background, and the outcome is reported to an OnCouponCodeUpdateListener
 * as added, replaced or cleared. couponDiscountItem holds the accepted coupon.
 * setCouponDiscountItem is the single place that compares it with the new value, notifies the
 * listener, stores the value and updates the views. While a coupon is held, the text field is
 * locked and the clear button shown; clearing unlocks the field. orderInfo supplies the order id
 * for the query and decides whether the buttons are enabled.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.phone.SoftInputMethodHelper;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.PaymentRequest;
import com.evlanix.valtevo.model.beans.DiscountItem;
import com.evlanix.valtevo.model.beans.OrderInfo;
import com.evlanix.net.JSONResultObject;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.UiThread.Propagation;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONObject;

@EViewGroup(R.layout.view_coupon_edit_text)
public class CouponEditText extends FrameLayout {

	public interface OnCouponCodeUpdateListener {

		void onCouponAdded(DiscountItem couponDiscountItem);

		void onCouponReplaced(DiscountItem couponDiscountItem);

		void onCouponCleared();
	}

	@ViewById
	LinearLayout container;
	@ViewById
	Button validateCouponCodeBtn;
	@ViewById
	Button clearCouponCodeBtn;
	@ViewById
	EditText couponCodeEditText;
	@StringRes(R.string.discount_tips)
	String discountTips;
	boolean forbidDelete = false;
	OnCouponCodeUpdateListener onCouponCodeUpdateListener;
	OrderInfo orderInfo;
	/**
	 * null means no accepted coupon; setCouponDiscountItem uses this to tell an add from a
	 * replace.
	 */
	DiscountItem couponDiscountItem = null;

	public CouponEditText(Context context) {
		super(context);
	}

	public CouponEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CouponEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Click(R.id.clearCouponCodeBtn)
	protected void onClearDiscountCodeBtnClicked() {
		clearPendingCouponCode();
	}

	@Click(R.id.validateCouponCodeBtn)
	protected void onValidateDiscountCodeBtnClicked() {
		startValidateCouponCode();
		// Validation is started before the keyboard is hidden and focus is moved; focus leaving
		// the edit text then triggers resetCouponEditText.
		SoftInputMethodHelper.hideCurrentSoftInputMethod();
		changeFocusToContainer();
	}

	@AfterViews
	protected void updateContent() {
		// Runs after binding and again from setOrderInfo, and does nothing until both the views
		// and an order are present.
		if (clearCouponCodeBtn != null && orderInfo != null) {
			setupButtonStatus();
		}
	}

	private void setupButtonStatus() {
		// Example: order status 0 enables both buttons, while status 1 disables both.
		boolean disable = orderInfo == null ? true
				: (orderInfo.getOrderStatus() == 1 ? true
						: false);
		if (validateCouponCodeBtn != null) {
			validateCouponCodeBtn.setEnabled(!disable);
		}
		if (clearCouponCodeBtn != null) {
			clearCouponCodeBtn.setEnabled(disable ? false : true);
		}
	}

	protected void startValidateCouponCode() {
		int orderId = getOrderId();
		String couponCodeString = getCouponEditTextString();
		// getOrderId returns -1 when no order is set, so a missing order lands here; the code is
		// trimmed, so a field holding only spaces counts as empty.
		if (orderId < 0) {
			T.showLong(R.string.discount_order_id_err);
		} else if (couponCodeString.length() == 0) {
			T.showLong(R.string.discount_need_input_first);
		} else {
			validateCouponCodeInBg(couponCodeString, orderId);
		}
	}

	@Background
	protected void validateCouponCodeInBg(String couponCode, int orderId) {
		// @Background runs this off the UI thread, so the call made between showing and hiding the
		// progress window does not block the UI.
		ProgressWindowHelper.showProgressWindow();
		DataCacheManager.Result result = DataCacheManager.sTheOne
				.syncCall(PaymentRequest.class, "queryCoupon",
						new Object[] { couponCode, orderId },
						WebTaskListener.sDefault, "onProcessTaskMessage", -1L,
						false, true);
		ProgressWindowHelper.hideProgressWindow();
		// A missing result or missing data counts as a failed validation and clears any coupon
		// that was held.
		if (result == null || result.getData() == null) {
			setCouponDiscountItem(null);
			T.showLong(R.string.discount_code_validate_failed);
			return;
		}
		JSONObject ret = (JSONObject) result.getData();
		// code defaults to -1 when absent, so only an explicit 0 is treated as success.
		int code = JSONResultObject.getIntRecursive(ret, "code", -1);
		String msg = JSONResultObject.getStringRecursive(ret, "message", "");
		if (code == 0) {
			JSONObject discountJsonObject = (JSONObject) JSONResultObject
					.getRecursive(ret, "result");
			DiscountItem discountItem = new DiscountItem();
			discountItem.setCouponCodeId(1);
			discountItem
					.setDiscountPrice(discountJsonObject.optDouble(
							"discount_price", -1.0));
			// The typed code becomes the description, which updateCouponViewStatusByCouponItem
			// writes back into the locked field.
			discountItem.setDescription(couponCode);
			discountItem.setCreateBy(1);
			setCouponDiscountItem(discountItem);
		} else {
			setCouponDiscountItem(null);
			// On failure, the response's message is shown as it is.
			T.showLong(msg);
		}
	}

	/**
	 * REUSE runs the body directly when already on the UI thread and posts it otherwise, so calls
	 * from validateCouponCodeInBg and from UI code both work.
	 */
	@UiThread(propagation = Propagation.REUSE)
	public void setCouponDiscountItem(DiscountItem discountItem) {
		// The listener is notified before the field is stored, based on the old value: null to
		// item is added, item to item is replaced, and anything to null is cleared, even when
		// nothing was held.
		if (discountItem == null) {
			notifyOnCouponCodeCleared();
		} else if (couponDiscountItem == null) {
			notifyOnCouponCodeAdded(discountItem);
		} else {
			notifyOnCouponCodeReplaced(discountItem);
		}

		couponDiscountItem = discountItem;
		updateCouponViewStatusByCouponItem();
	}

	public void clearPendingCouponCode() {
		clearCouponCodeBtn.setVisibility(View.GONE);
		// Setting empty text fires afterCouponEditTextChanged, which hides the validate button.
		couponCodeEditText.setText("");
		couponCodeEditText.setEnabled(true);
		setCouponDiscountItem(null);
	}

	private void updateCouponViewStatusByCouponItem() {
		if (couponDiscountItem == null) {
			clearCouponCodeBtn.setVisibility(View.GONE);
			couponCodeEditText.setEnabled(true);
		} else {
			couponCodeEditText.setEnabled(false);
			couponCodeEditText.setText(couponDiscountItem.getDescription());
			clearCouponCodeBtn.setVisibility(View.VISIBLE);
			// The setText above fires afterCouponEditTextChanged, which shows the validate button
			// for the non-empty code; hiding it afterwards keeps it hidden while the coupon is
			// held.
			validateCouponCodeBtn.setVisibility(View.GONE);
		}
	}

	@FocusChange(R.id.couponCodeEditText)
	protected void onCouponEditTextFocusChanged(View v, boolean hasFocus) {
		// Focus changes and text changes both go through resetCouponEditText, so the hint and
		// alignment follow the current state.
		resetCouponEditText();
	}

	@AfterTextChange(R.id.couponCodeEditText)
	protected void afterCouponEditTextChanged(Editable text, TextView textView) {
		resetCouponEditText();
		if (validateCouponCodeBtn != null) {
			validateCouponCodeBtn
					.setVisibility(text != null && text.length() > 0 ? View.VISIBLE
							: View.GONE);
		}
	}

	protected void resetCouponEditText() {
		// Example: when empty and unfocused, discountTips is shown centred; when empty and
		// focused, the hint is cleared and the text aligns left; any text aligns left with the
		// hint kept.
		boolean hasFocus = couponCodeEditText.hasFocus();
		if (getCouponEditTextString().length() == 0) {
			couponCodeEditText.setHint(hasFocus ? "" : discountTips);
			couponCodeEditText.setGravity(hasFocus ? (Gravity.CENTER_VERTICAL | Gravity.LEFT)
					: (Gravity.CENTER));
		} else {
			couponCodeEditText.setHint(discountTips);
			couponCodeEditText.setGravity(Gravity.CENTER_VERTICAL
					| Gravity.LEFT);
		}
	}

	private String getCouponEditTextString() {
		// Trimmed, so surrounding spaces are never sent and a blank field counts as empty.
		return couponCodeEditText.getText().toString().trim();
	}

	private int getOrderId() {
		return orderInfo == null ? -1 : orderInfo.getOrderId();
	}

	private void changeFocusToContainer() {
		if (container != null) {
			// Moving focus away from the edit text fires its focus handler, and through it
			// resetCouponEditText.
			container.requestFocus();
		}
	}

	private void notifyOnCouponCodeAdded(DiscountItem couponDiscountItem) {
		if (onCouponCodeUpdateListener != null) {
			onCouponCodeUpdateListener.onCouponAdded(couponDiscountItem);
		}
	}

	private void notifyOnCouponCodeReplaced(DiscountItem couponDiscountItem) {
		if (onCouponCodeUpdateListener != null) {
			onCouponCodeUpdateListener.onCouponReplaced(couponDiscountItem);
		}
	}

	private void notifyOnCouponCodeCleared() {
		if (onCouponCodeUpdateListener != null) {
			onCouponCodeUpdateListener.onCouponCleared();
		}
	}

	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
		// Reapplies the button state for the new order; a null order leaves the buttons as they
		// were, because updateContent skips it.
		updateContent();
	}

	public void setOnCouponCodeUpdateListener(
			OnCouponCodeUpdateListener onCouponCodeUpdateListener) {
		this.onCouponCodeUpdateListener = onCouponCodeUpdateListener;

	}
}
