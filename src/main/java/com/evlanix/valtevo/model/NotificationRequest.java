/*
 * Polls for and clears event notifications through the shared HttpClient instance. hasEvent guards
 * only against a null reply, getEventSummaries unwraps the "result" array, and clearEvent sends an
 * event type with up to two optional values. None of the three turns a non-zero code other than
 * 2305 into an error, so the caller must read the reply's code.
 */
package com.evlanix.valtevo.model;

import com.evlanix.app.SessionExpiredException;
import com.evlanix.net.HttpClient;

import java.net.ConnectException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationRequest {
	public static final String FUN_hasEvent = "hasEvent";
	public static final String URI_hasEvent = "/comm/event/has_event";

	public static final String FUN_getEventSummaries = "getEventSummaries";
	public static final String URI_getEventSummaries = "/comm/event/get_event_summaries";

	public static final String FUN_clearEvent = "clearEvent";
	public static final String URI_clearEvent = "/comm/event/clear_event";

	public static final int CODE_CHAT_OK = 0;
	public static final int CODE_CHAT_DISCONNECTED = 4001;

	/**
	 * Sends no parameters and returns the reply as received, so even code 2305 reaches the caller
	 * here.
	 */
	public static JSONObject hasEvent() throws Exception {
		JSONObject ret = HttpClient.instance().getJSONObject(
				URI_hasEvent, null, null);
		if (ret == null)
			throw new ConnectException(URI_hasEvent);
		return ret;
	}

	public static JSONArray getEventSummaries() throws Exception {
		JSONObject ret = HttpClient.instance().getJSONObject(
				URI_getEventSummaries, null, null);
		if (ret == null)
			throw new ConnectException(URI_getEventSummaries);
		int error = ret.optInt("code");
		// An expired session yields an empty list instead of an exception
		if (error == 2305)
			return new JSONArray();
			
		return ret.optJSONArray("result");
	}

	static public JSONObject clearEvent(int eventType, int value1, int value2) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("event_type", eventType);
		// -1 marks a value as absent: clearEvent(3, 7, -1) sends event_type and value1 but no
		// value2.
		if (value1 != -1)
			params.put("value1", value1);
		if (value2 != -1)
			params.put("value2", value2);

		JSONObject ret = HttpClient.instance().getJSONObject(
				URI_clearEvent, params, null);
		if (ret == null)
			throw new ConnectException(URI_clearEvent);
		int error = ret.optInt("code");
		if (error == 2305)
			throw new SessionExpiredException();
		return ret;
	}
}
