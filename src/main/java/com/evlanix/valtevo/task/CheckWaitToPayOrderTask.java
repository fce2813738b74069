/*
 * Checks whether the user's newest bought sub-order is waiting for payment and holds the result in
 * a shared singleton. That result can be read once to open the confirm-and-pay page.
 * checkWaitToPayOrders runs the check inline off the main thread, or schedules it through
 * TaskManager when called on the main looper. Reading the order through getSubOrderInfo resets the
 * state, so each positive check opens the page at most once.
 */
package com.evlanix.valtevo.task;

import android.app.Activity;
import android.os.Looper;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.valtevo.gui.page.ConfirmAndPayPage;
import com.evlanix.valtevo.gui.page.ConfirmAndPayPage_;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.LessonRequest;
import com.evlanix.valtevo.model.beans.SubOrderInfo;
import com.evlanix.net.JSONResultObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckWaitToPayOrderTask {

	public static CheckWaitToPayOrderTask sCheckWaitToPayOrderTask = new CheckWaitToPayOrderTask();

	/**
	 * Both fields are written by the check and reset by getSubOrderInfo.
	 */
	boolean mHasWaiToPayOrder = false;

	SubOrderInfo mSubOrderInfo = null;

	private CheckWaitToPayOrderTask() {
	}

	public static boolean showConfirmAndPayPageIfHave(Activity activity) {
		if (hasWaitToPayOrder()) {
			ConfirmAndPayPage confirmAndPayPage = new ConfirmAndPayPage_();
			confirmAndPayPage.setSubOrderInfo(getSubOrderInfo());
			confirmAndPayPage.setShowLessonInfoView(true);
			PageActivity.setPage(confirmAndPayPage, true);
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasWaitToPayOrder() {
		return sCheckWaitToPayOrderTask.mHasWaiToPayOrder;
	}

	/**
	 * A consuming read: it returns the stored order and clears both fields, so a second call
	 * returns null.
	 */
	public static SubOrderInfo getSubOrderInfo() {
		SubOrderInfo ret = sCheckWaitToPayOrderTask.mSubOrderInfo;
		sCheckWaitToPayOrderTask.invalidateStatus();
		return ret;
	}

	private void invalidateStatus() {
		mHasWaiToPayOrder = false;
		mSubOrderInfo = null;
	}

	/**
	 * Nothing happens when no user is logged in.
	 */
	public static void checkWaitToPayOrders() {
		if (AccountRequest.isLoggedIn()) {
			if (Looper.getMainLooper() == Looper.myLooper()) {
				sCheckWaitToPayOrderTask.startCheckAsyncTask();
			} else {
				sCheckWaitToPayOrderTask.startCheckSyncTask();
			}
		}
	}

	private void startCheckAsyncTask() {
		// The method is named as a string, so renaming startCheckSyncTask breaks this scheduling.
		TaskManager.sTheOne.startUiSafeTask(this, "startCheckSyncTask");
	}

	private void startCheckSyncTask() {
		try {
			// Reset first so a failed check never leaves an earlier result behind.
			mHasWaiToPayOrder = false;
			mSubOrderInfo = null;
			JSONObject allBoughtOrder = LessonRequest.getBoughtSubOrders(0, 1);
			SubOrderInfo subOrderInfo = parseSubOrderInfo(allBoughtOrder);

			// status 401: waiting to be paid
			mHasWaiToPayOrder = (subOrderInfo.getStatus() == 401);
			if (mHasWaiToPayOrder) {
				mSubOrderInfo = subOrderInfo;
			}
		} catch (Exception e) {
			// Any exception, including one thrown while parsing a response with missing sections,
			// leaves no pending order.
			mHasWaiToPayOrder = false;
			mSubOrderInfo = null;
		}
	}

	/**
	 * Takes the first sub-order, then looks up its course and sale info by string id keys. It also
	 * scans the teachers for seller_id, where the last matching teacher wins.
	 */
	SubOrderInfo parseSubOrderInfo(JSONObject allBoughtOrder) {
		JSONArray subOrders = (JSONArray) JSONResultObject.getRecursive(allBoughtOrder, "sub_orders");
		JSONArray teachers = (JSONArray) JSONResultObject.getRecursive(allBoughtOrder, "teacher_infos");
		JSONObject saleInfos = (JSONObject) JSONResultObject.getRecursive(allBoughtOrder, "sale_infos");
		JSONObject courseInfos = (JSONObject) JSONResultObject.getRecursive(allBoughtOrder, "courses");

		SubOrderInfo orderItem = new SubOrderInfo();
		orderItem.setSubOrder(subOrders.optJSONObject(0));

		String idStr = orderItem.getSubOrder().optString("course_id");
		orderItem.setCourseInfo(courseInfos.optJSONObject(idStr));

		int id = orderItem.getSubOrder().optInt("seller_id");
		for (int i = 0; i < teachers.length(); i++) {
			if (id == teachers.optJSONObject(i).optInt("id")) {
				orderItem.setTeacherInfo(teachers.optJSONObject(i));
			}
		}
		idStr = orderItem.getSubOrder().optString("course_sale_info_id");
		orderItem.setSaleInfo(saleInfos.optJSONObject(idStr));
		return orderItem;
	}
}
