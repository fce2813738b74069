/*
 * Creates a bare notification that cancels itself when tapped, plays the default sound and
 * vibration, shows the app icon and carries the current time; callers add the content.
 */
package com.evlanix.valtevo.utils;

import android.app.Notification;

import com.evlanix.valtevo.R;

public class NotificationFactory {
	@SuppressWarnings("deprecation")
	public static Notification create() {
		Notification notication = new Notification();
		notication.flags |= Notification.FLAG_AUTO_CANCEL;
		notication.defaults |= Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;
		notication.icon = R.drawable.ic_icon;
		notication.when = System.currentTimeMillis();
		return notication;
	}
}
