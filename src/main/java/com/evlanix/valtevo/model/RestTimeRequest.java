/*
 * Reads and updates rest-time spans, lists lessons over a date range and fetches the bonus policy,
 * each with one request on the shared HttpClient instance. The two range queries turn a start
 * Calendar and a day count into begin_time and end_time in the server's time format. Lookups throw
 * on a null reply, on code 2305 or on any other non-zero code. updateRestTimeSpans throws only on
 * a null reply or 2305 and returns other codes, and getBonusPolicy checks only for a null reply.
 */
package com.evlanix.valtevo.model;

import com.evlanix.app.SessionExpiredException;
import com.evlanix.net.HttpClient;
import com.evlanix.net.Utility;

import java.net.ConnectException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestTimeRequest {
	public static final String FUN_getRestTimeSpans = "getRestTimeSpans";
	public static final String URI_getRestTimeSpans = "/offtime/browser/get_time_spans";

	public static final String FUN_getLessonForCurrent = "getLessonForCurrent";
	public static final String URI_getLessonForCurrent = "/course/lesson/get_lessons_for_current";

	public static final String FUN_updateRestTimeSpans = "updateRestTimeSpans";
	public static final String URI_updateRestTimeSpans = "/offtime/seller/update";

	public static final String FUN_getBonusPolicy = "getBonusPolicy";
	public static final String URI_getBonusPolicy = "/mobile/docs/reward_policy";

	public static final int CODE_HAS_LESSON_CHANGED = 3999;

	public static JSONObject getLessonForCurrent(Calendar begin, int range_days) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        // begin is cloned so that adding days does not change the caller's Calendar. With
        // range_days 7 the end falls seven days after begin, at the same time of day.
        Calendar to = (Calendar)begin.clone();
        to.add(Calendar.DAY_OF_YEAR, range_days);
        params.put("begin_time", Utility.formatTimeAsServerFormat(begin));
        params.put("end_time", Utility.formatTimeAsServerFormat(to));

        JSONObject ret = HttpClient.instance().getJSONObject(
				URI_getLessonForCurrent, params, null);
		if (ret == null)
			throw new ConnectException(URI_getLessonForCurrent);
		int error = ret.optInt("code");
		if (error == 2305)
			throw new SessionExpiredException();
		if (error != 0)
			throw new ConnectException(URI_getLessonForCurrent);

		return ret.optJSONObject("result");
	}

	public static JSONArray getRestTimeSpans(int user_id, Calendar begin, int range_days) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        Calendar to = (Calendar) begin.clone();
        to.add(Calendar.DAY_OF_YEAR, range_days);
        // Unlike getLessonForCurrent, this query names the user whose spans are read.
        params.put("user_id", user_id);
        params.put("begin_time", Utility.formatTimeAsServerFormat(begin));
        params.put("end_time", Utility.formatTimeAsServerFormat(to));

        JSONObject ret = HttpClient.instance().getJSONObject(
				URI_getRestTimeSpans, params, null);
		if (ret == null)
			throw new ConnectException(URI_getRestTimeSpans);
		int error = ret.optInt("code");
		if (error == 2305)
			throw new SessionExpiredException();
		if (error != 0)
			throw new ConnectException(URI_getRestTimeSpans);

		return ret.optJSONArray("result");
	}

	public static JSONObject updateRestTimeSpans(final String begin_date, final  List<String> time_spans, boolean default_flag) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("begin_date", begin_date);
		// The list goes into the map as a List object, so its encoding on the wire depends on
		// HttpClient.
		params.put("time_spans", time_spans);
		// default_flag is sent as 1 or 0 rather than as a boolean.
		params.put("default_flag", default_flag ? 1 : 0);

		JSONObject ret = HttpClient.instance().getJSONObject(
				URI_updateRestTimeSpans, params, null);
		if (ret == null)
			throw new ConnectException(URI_updateRestTimeSpans);
		int error = ret.optInt("code");
		if (error == 2305)
			throw new SessionExpiredException();
		return ret;
	}

	public static JSONObject getBonusPolicy() throws Exception {
		JSONObject ret = HttpClient.instance().getJSONObject(
				URI_getBonusPolicy, null, null);
		if (ret == null)
			throw new ConnectException(URI_getBonusPolicy);
		return ret;
	}
}
