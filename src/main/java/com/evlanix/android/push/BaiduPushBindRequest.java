/*
 * Sends the account unbind request through com.evlanix.net.HttpClient.instance() and turns a
 * missing answer into an exception, so a task runner treats it as a failure.
 */
package com.evlanix.android.push;

import com.evlanix.net.HttpClient;

import java.net.ConnectException;

import org.json.JSONObject;

/**
 * Server side of the push binding. Binding the Baidu ids to the account is done by Utils'
 * BindThread; this is the unbinding, run as a task when push stops (on logout).
 */
public class BaiduPushBindRequest {

	/**
	 * A relative path, passed to HttpClient as is.
	 */
	public static final String DEFAULT_UNBIND_TO_ACCOUNT_API_URL = "/pushmessage/account/unbind";

	/**
	 * Unbinds this device's push from the logged-in account. A null or empty url falls back to
	 * DEFAULT_UNBIND_TO_ACCOUNT_API_URL. Only a missing response throws: any code is returned, so
	 * that a refused unbind does not keep the user from logging out.
	 */
	public static JSONObject startUnbindToAccount(String url) throws Exception {
		if (url == null || url.length() == 0) {
			url = DEFAULT_UNBIND_TO_ACCOUNT_API_URL;
		}
		Utils.log("startUnbindToAccount:" + url);
		JSONObject ret = HttpClient.instance().getJSONObject(url, null, null);
		// A null answer is taken as no connection; the ConnectException carries the url as its
		// message.
		if (ret == null) {
			throw new ConnectException(url);
		}
		return ret;
	}
}
