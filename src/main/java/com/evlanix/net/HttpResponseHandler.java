package com.evlanix.net;

import org.apache.http.Header;

/**
 * Raw HTTP callbacks; the body arrives as undecoded bytes on both success and failure.
 */
public interface HttpResponseHandler{
	/** 
	 * 返回服务器结果后的回调函数
	 * 
	 * @param statusCode http请求状态码
	 * @param headers http请求返回的heade
	 * @param body http请求返回的responseBody
	 *  */
	void onSuccess(int statusCode, Header[] headers, byte[] body);
	
	/** 
	 * 返回服务器结果后的回调函数
	 *
	 * @param statusCode http请求状态码
	 * @param headers http请求返回的heade
	 * @param body http请求返回的responseBody
	 * @param exception http服务器/网络 异常
	 *  */
	void onFailure(int statusCode, Header[] headers, byte[] body, Throwable exception);

}
