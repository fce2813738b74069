/*
 * Holds the app ID that is used to register with the WeChat SDK.
 */
package com.evlanix.valtevo.wxapi;

public interface Constants {
	
	// appID
	String APP_KEY = "YOUR_WECHAT_APP_ID";

}
