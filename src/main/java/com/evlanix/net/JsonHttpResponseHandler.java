package com.evlanix.net;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON callbacks: success has separate overloads for an object body and an array body, while
 * failure passes the body as a String, unlike HttpResponseHandler.
 */
public interface JsonHttpResponseHandler {
	/**
	 * 返回服务器结果后的回调函数
	 * 
	 * @param statusCode
	 *            http请求状态码
	 * @param headers
	 *            http请求返回的heade
	 * @param json
	 *            http请求返回结果转化为的json
	 */
	void onSuccess(int statusCode, Header[] headers,
			JSONObject json);

	/**
	 * 返回服务器结果后的回调函数
	 * 
	 * @param statusCode
	 *            http请求状态码
	 * @param headers
	 *            http请求返回的heade
	 * @param json
	 *            http请求返回结果转化为的json
	 */
	void onSuccess(int statusCode, Header[] headers, JSONArray json);

	/**
	 * 返回服务器处理失败的回调函数
	 * 
	 * @param statusCode
	 *            http请求状态码
	 * @param headers
	 *            http请求返回的heade
	 * @param responseBody
	 *            http请求返回的responseBody
	 * @param exception
	 *            http服务器/网络 异常
	 */
	void onFailure(int statusCode, Header[] headers,
			String responseBody, Throwable exception);
}
