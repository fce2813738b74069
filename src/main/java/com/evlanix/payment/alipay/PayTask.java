/*
 * Each pay call starts a new background thread for the SDK call, then posts the parsed PayResult
 * to the main looper, so onResult always runs on the UI thread; a null listener drops the result.
 */
package com.evlanix.payment.alipay;

import android.os.Handler;
import android.os.Looper;

import com.evlanix.android.app.Application;

/**
 * The app's entry to Alipay: hands the order string to the Alipay SDK and reports the parsed
 * result to the listener on the main thread, after pay has returned.
 */
public class PayTask {

	public interface ResultListener {
		void onResult(PayResult result);
	}

	public static void pay(final String payInfo, final ResultListener listener) {
		// The SDK's pay waits for the user to leave Alipay, so it runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String rawResult = new com.alipay.sdk.app.PayTask(Application.getCurrentActivity()).pay(payInfo, true);
				// The handler is bound to the main looper because this code runs on the worker
				// thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onResult(new PayResult(rawResult));
						}
					}
				});
			}
		}).start();
	}
}
