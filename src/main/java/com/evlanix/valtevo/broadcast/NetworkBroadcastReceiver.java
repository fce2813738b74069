/*
 * Registers itself for connectivity and airplane-mode broadcasts and, on each one, reads the
 * current airplane setting and active network and hands both to one listener. register and
 * unregister share the mRegistered flag, so repeated calls do nothing and unregister never reaches
 * Android when nothing is registered.
 */
package com.evlanix.valtevo.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Tells its listener whenever the network connection or the airplane mode changes, between
 * register and unregister.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver
{
	public interface OnNetworkStatusChangedListener
	{
		/** networkInfo is the active network, or null when there is none. */
		void onNetworkStatusChanged(boolean isAirplaneMode, NetworkInfo networkInfo);
	}

	private final Context mContext;
	private final OnNetworkStatusChangedListener mListener;
	/**
	 * Guards registerReceiver and unregisterReceiver, since Android throws when asked to
	 * unregister a receiver it does not hold.
	 */
	private boolean mRegistered = false;

	public NetworkBroadcastReceiver(Context context, OnNetworkStatusChangedListener listener)
	{
		mContext = context;
		mListener = listener;
	}

	public void register()
	{
		if (!mRegistered)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			mContext.registerReceiver(this, filter);
			mRegistered = true;
		}
	}

	/** Safe to call when not registered. */
	public void unregister()
	{
		if (mRegistered)
		{
			mContext.unregisterReceiver(this);
			mRegistered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (mListener == null)
			return;

		// Both actions are handled alike: the intent's extras are ignored and the state is read
		// fresh, with a missing setting counting as 0, which means off.
		boolean isAirplaneMode = Settings.Global.getInt(context.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
		mListener.onNetworkStatusChanged(isAirplaneMode, networkInfo);
	}
}
