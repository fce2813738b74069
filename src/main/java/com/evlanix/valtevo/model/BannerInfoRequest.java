/*
 * Fetches the banner list with no parameters and returns the whole response only when its code is
 * CODE_OK; a null response or any other code raises ConnectException.
 */
package com.evlanix.valtevo.model;

import com.evlanix.net.HttpClient;

import java.net.ConnectException;

import org.json.JSONObject;

public class BannerInfoRequest {

	public static final String URI_getBannerList = "/banner/list";
	public static final String FUN_getBannerList = "getBannerList";
	public static JSONObject getBannerList() throws Exception{
		JSONObject re = HttpClient.instance().getJSONObject(URI_getBannerList, null, null);
		if(re == null){
			throw new ConnectException(URI_getBannerList);
		}
		if(re.optInt("code") !=  AccountRequest.CODE_OK){
			throw new ConnectException(URI_getBannerList);
		}
		return re;
	}
}
