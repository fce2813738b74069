/*
 * Receives the push service's bind and unbind outcomes and mirrors them into the stored bind info
 * through Utils.setBaiduBindInfo; subclasses add the message handling.
 */
package com.evlanix.android.push;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * Base of the app's Baidu push receiver. It keeps the binding state that Utils works with: a
 * successful bind stores the Baidu user and channel ids (which then binds them to the account on
 * the app server), a successful unbind clears them. Notifications are left to the subclass.
 */
public abstract class BaiduMessageReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// Every outcome is logged, failed ones included, before anything is decided.
		Utils.log("onBind: errorCode=" + errorCode + ", userId=" + userId + ", channelId=" + channelId);
		// A failed bind stores nothing, so the next startPush tries again.
		if (errorCode == 0) {
			Utils.setBaiduBindInfo(context, userId, channelId);
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		Utils.log("onUnbind: errorCode=" + errorCode);
		// Only a successful unbind clears the stored ids; after a failed unbind they stay as they
		// were.
		if (errorCode == 0) {
			Utils.setBaiduBindInfo(context, null, null);
		}
	}
}
