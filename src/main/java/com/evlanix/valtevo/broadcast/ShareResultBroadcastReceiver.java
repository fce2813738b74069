/*
 * Relays share results to in-process listeners through a broadcast. sendResultBroadcast packs the
 * share type and a success flag into an Intent with ACTION_SHARE_RESULT, and onReceive unpacks
 * them and calls each registered listener. Listeners live in one static list shared by all
 * receiver instances, so they stay registered until removed.
 */
package com.evlanix.valtevo.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ShareResultBroadcastReceiver extends BroadcastReceiver
{
	public static final String ACTION_SHARE_RESULT = "com.evlanix.valtevo.SHARE_RESULT";

	public static final String TAG = "ShareResultBroadcast";

	public static final String EXTRA_SHARE_TYPE = "share_type";

	public static final String EXTRA_SHARE_RESULT = "share_result";

	public interface OnShareResultReceivedListener
	{
		public void onShareResultReceived(String shareType, boolean shareResult);
	}

	/**
	 * Being static, the list holds strong references, so each listener should be removed when its
	 * owner goes away.
	 */
	private static final List<OnShareResultReceivedListener> sListeners = new ArrayList<OnShareResultReceivedListener>();

	/**
	 * 监听分享结果事件。
	 */
	public static void addOnShareResultReceivedListener(OnShareResultReceivedListener l)
	{
		// indexOf compares with equals, so an equal listener is not added twice, and null is
		// ignored.
		if (l != null && sListeners.indexOf(l) < 0)
		{
			sListeners.add(l);
		}
	}

	public static void removeOnShareResultReceivedListener(OnShareResultReceivedListener l)
	{
		if (l != null && sListeners.indexOf(l) >= 0)
		{
			sListeners.remove(l);
		}
	}

	private static void notifyResult(String shareType, boolean shareResult)
	{
		try
		{
			// Each listener runs in its own try, so one that throws does not stop the rest. The
			// outer catch silently drops anything else, for example a
			// ConcurrentModificationException if a listener removes itself during the loop.
			for (OnShareResultReceivedListener listener : sListeners)
			{
				try
				{
					listener.onShareResultReceived(shareType, shareResult);
				}
				catch (Exception e)
				{
					Log.d(TAG, "notifyResult failed due to:" + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String shareType = intent.getStringExtra(EXTRA_SHARE_TYPE);
		// A missing result extra reads as false, meaning failure; a missing type gives null.
		boolean shareResult = intent.getBooleanExtra(EXTRA_SHARE_RESULT, false);

		Log.d(TAG, "onReceive:" + shareType + "," + shareResult);
		notifyResult(shareType, shareResult);
	}

	public static void sendResultBroadcast(Context context, String type, boolean result)
	{

		final Intent intent = new Intent(ACTION_SHARE_RESULT);
		intent.putExtra(EXTRA_SHARE_TYPE, type);
		intent.putExtra(EXTRA_SHARE_RESULT, result);
		try
		{
			// Send errors are only printed, so the caller gets no sign that no broadcast went out.
			context.sendBroadcast(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
