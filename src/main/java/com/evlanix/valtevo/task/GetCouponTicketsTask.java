/*
 * Wraps the asynchronous coupon-ticket request in an RxJava Observable that emits a single list
 * and then completes.
 */
package com.evlanix.valtevo.task;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.model.BankAccoutRequest;
import com.evlanix.valtevo.model.beans.bankaccount.CouponTicketBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;

public class GetCouponTicketsTask {

	/**
	 * Requests with order id 0.
	 */
	public static Observable<List<CouponTicketBean>> doTask() {
		return doTask(0);
	}

	public static Observable<List<CouponTicketBean>> doTask(int orderID) {

		// The request starts on each subscription, so two subscribers issue two calls.
		return Observable.create((Observable.OnSubscribe<List<CouponTicketBean>>) subscriber -> {
			TaskListenerChain cHandler = new TaskListenerChain();
			cHandler.addListener(WebTaskListener.sDefault);
			cHandler.addListener(new TaskListener() {
				@Override
				public Object onProcessTaskMessage(TaskMessage taskMessage) {
					// message type 2: task result returned
					if (taskMessage.getMessageType() == 2) {
						// Array results are parsed, and a JSONException becomes onError. Any other
						// result emits null followed by onCompleted, so subscribers must handle a
						// null list.
						if (taskMessage.getMessage() instanceof JSONArray) {
							try {
								subscriber.onNext(CouponTicketBean.parseJsonArray(((JSONArray) taskMessage.getMessage()).toString()));
								subscriber.onCompleted();
							} catch (JSONException e) {
								e.printStackTrace();
								subscriber.onError(e);
							}
						} else {
							subscriber.onNext(null);
							subscriber.onCompleted();
						}
					}
					return null;
				}
			});

			DataCacheManager.sTheOne.ayncCall(BankAccoutRequest.class, "getCouponTicketList", new Object[] { orderID }, cHandler,
					-1L, true, true);

		});
	}
}
