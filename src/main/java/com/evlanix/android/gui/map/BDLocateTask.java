/*
 * Starts a location client with high accuracy and address lookup, and at the same time arms a
 * timeout on a main-thread handler. Whichever comes first, a location callback or the timeout,
 * goes through finish. Under the object lock, finish acts only once: it cancels the timeout,
 * detaches and stops the client, and passes the result on. Any later callback finds mFinished set
 * and returns.
 */
package com.evlanix.android.gui.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evlanix.android.app.Application;

/**
 * Locates the device once. The listener is called exactly once on the main thread: with the first
 * fix, or with null when no fix arrives within TIMEOUT_MS. Each task serves one execute call.
 */
public class BDLocateTask {

	public static final long TIMEOUT_MS = 15000L;

	private LocationClient mClient;
	private BDLocationListener mListener;
	private boolean mFinished = false;
	/**
	 * Bound to the main looper, so the timeout, and with it a null result, runs on the main thread
	 * whichever thread calls execute.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			finish(location);
		}
	};

	private final Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			finish(null);
		}
	};

	public void execute(BDLocationListener listener) {
		mListener = listener;
		mClient = new LocationClient(Application.instance());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// Baidu coordinates, as the sites' positions use, with the address for the sign-in record.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mClient.setLocOption(option);
		mClient.registerLocationListener(mLocationListener);
		mHandler.postDelayed(mTimeoutRunnable, TIMEOUT_MS);
		mClient.start();
	}

	private synchronized void finish(BDLocation location) {
		if (mFinished) {
			return;
		}
		// Set before anything else, so a timeout and a fix that arrive together cannot both
		// report.
		mFinished = true;
		mHandler.removeCallbacks(mTimeoutRunnable);
		mClient.unRegisterLocationListener(mLocationListener);
		mClient.stop();
		if (mListener != null) {
			mListener.onReceiveLocation(location);
		}
	}
}
