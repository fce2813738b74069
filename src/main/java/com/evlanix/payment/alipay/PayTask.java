package com.evlanix.payment.alipay;

import android.os.Handler;
import android.os.Looper;

/**
 * The app's entry to Alipay: hands the order string to the Alipay SDK and reports the parsed
 * result to the listener on the main thread, after pay has returned.
 * The Alipay SDK itself is not available here, so its answer is a stand-in: the user cancelled
 * (resultStatus 6001), unless a test sets another raw result with setSdkResult.
 */
public class PayTask {

	public static final String CANCELED_RESULT = "resultStatus={6001};memo={user cancelled};result={}";

	private static volatile String sSdkResult = CANCELED_RESULT;

	public interface ResultListener {
		void onResult(PayResult result);
	}

	public static void pay(final String payInfo, final ResultListener listener) {
		final String rawResult = sSdkResult;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onResult(new PayResult(rawResult));
				}
			}
		});
	}

	/** Test hook: the raw string the stand-in SDK answers every later pay with; null restores the default. */
	public static void setSdkResult(String rawResult) {
		sSdkResult = rawResult == null ? CANCELED_RESULT : rawResult;
	}
}
