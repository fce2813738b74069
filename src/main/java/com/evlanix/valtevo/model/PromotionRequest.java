/*
 * Fetches promotion codes, commits promotion tasks and loads the promotion list through the shared
 * HttpClient instance. The two pm_id calls reject a null reply, code 2305 and any other non-zero
 * code. getPromotionCode returns only the "result" object, while commitTask returns the whole
 * reply. The list call sends no parameters and checks only for a null reply.
 */
package com.evlanix.valtevo.model;

import com.evlanix.app.SessionExpiredException;
import com.evlanix.net.HttpClient;

import java.net.ConnectException;
import java.util.HashMap;

import org.json.JSONObject;

/** 活动推广 */
public class PromotionRequest {
	public static final String FUN_commitTask = "commitTask";
	public static final String URI_commitTask = "/payment/promotion/commit_task";
	
	public static final String FUN_getPromotionCode = "getPromotionCode";
	public static final String URI_getPromotionCode = "/payment/promotion/get_promotion_code";
	
	public static final String FUN_getPromotionList = "getPromotionList";
	public static final String URI_getPromotionList = "/mc_pub/static/promotion/list";

	public static JSONObject getPromotionCode(final int pmId) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pm_id", pmId);

		JSONObject ret = HttpClient.instance().getJSONObject(URI_getPromotionCode,
				params, null);
		if (ret == null)
			throw new ConnectException(URI_getPromotionCode);
		int code = ret.optInt("code");
		if (code == 2305)
			throw new SessionExpiredException();
		else if (code != 0)
			throw new ConnectException(URI_commitTask);
		// optJSONObject yields null when "result" is missing or is not an object.
		return ret.optJSONObject("result");
	}
	
	
	public static JSONObject commitTask(final int pmId) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pm_id", pmId);

		JSONObject ret = HttpClient.instance().getJSONObject(URI_commitTask,
				params, null);
		if (ret == null)
			throw new ConnectException(URI_commitTask);
		int code = ret.optInt("code");
		if (code == 2305)
			throw new SessionExpiredException();
		else if (code != 0)
			throw new ConnectException(URI_commitTask);
		return ret;
	}
	
	/** 获取活动列表 */
	public static JSONObject getPromotionList() throws Exception {
		// No code is checked, so callers must read the reply's code themselves.
		JSONObject ret = HttpClient.instance().getJSONObject(URI_getPromotionList,
				null, null);
		if (ret == null)
			throw new ConnectException(URI_getPromotionList);
		return ret;
	}
	
}
