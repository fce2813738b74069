/*
 * Weibo SDK settings shared by the share manager and the response activity: the app key, the OAuth
 * scope list, and a redirect URL read from the application resource "com.evlanix.net.hostaddr"
 * when the interface is initialised.
 */
package com.evlanix.valtevo.weiboapi;

import com.evlanix.app.Application;

public interface Constants {

	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

	public static final String REDIRECT_URL = (String) (Application.getApplication().getResource("com.evlanix.net.hostaddr"));

	public static final String SCOPE = 
		"email,direct_messages_read,direct_messages_write,"
		+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
		+ "follow_app_official_microblog," + "invitation_write";


}
