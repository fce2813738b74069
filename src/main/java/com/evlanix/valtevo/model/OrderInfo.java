/*
 * Wraps an order JSON response and reads each value on demand with JSONResultObject.getRecursive
 * instead of copying fields out. Order-level fields come from the first entry of an "orders" array
 * when one exists, otherwise from the root object. Lesson times and the site come from the
 * sub-order array. Two static calendars, shared by all instances, pair the last server time with
 * the device time when it arrived; getServerTime needs updateServerTime to have stored a time
 * first.
 */
package com.evlanix.valtevo.model;

import com.evlanix.net.JSONResultObject;
import com.evlanix.net.Utility;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderInfo {
	/**
	 * Server clock from the last updateServerTime call; mLocalTime is the device clock taken at
	 * that same moment, so the two can be compared.
	 */
	private static Calendar mServerTime = null;
	private static Calendar mLocalTime = null;

	JSONObject mJsonObj = null;

	public OrderInfo(JSONObject obj) {
		mJsonObj = obj;
	}
	
	public static void updateServerTime(Calendar serverTime){
		if (serverTime != null){
			// Cloned so later changes to the caller's calendar cannot alter the stored snapshot.
			mServerTime = (Calendar)serverTime.clone();
			mLocalTime = Calendar.getInstance(Locale.CHINA);
		}
	}
	
	public static Calendar getServerTime(){
		// Returns a copy, so callers may add to it without shifting the shared value.
		return (Calendar)mServerTime.clone();
	}
	
	public static Calendar getLocalTime(){
		// Unlike getServerTime, this hands out the stored instance itself.
		return mLocalTime;
	}
	
	public int getOrderId(){
		return getOrderInfo().optInt("id");
	}
	
	public String getCourseName(){
		return getOrderInfo().optString("item_name");
	}
	
	public JSONObject getOrderInfo(){
		JSONArray ret = (JSONArray)JSONResultObject.getRecursive(mJsonObj, "orders");
		// With an "orders" array, the first order is used; without one, the root object is treated
		// as the order.
		if (ret != null)
			return ret.optJSONObject(0);
		
		return mJsonObj;
	}
	
	public JSONArray getSuborderInfos(){
		JSONArray ret = (JSONArray)JSONResultObject.getRecursive(mJsonObj, "sub_orders");
		// Responses may name the list either way; "sub_orders" wins when both exist.
		if (ret == null)
			ret = (JSONArray) JSONResultObject.getRecursive(mJsonObj, "course_orders");
		return ret;
	}
	
	public JSONObject getSiteInfo(){
		return (JSONObject)JSONResultObject.getRecursive(mJsonObj, "site_info");
	}
	
	public double getTotalPrice(){
		return getOrderInfo().optDouble("total_price"); 
	}
	
	public String getSellerName(){
		return getSellerInfo().optString("nickname");
	}
	
	public JSONObject getSellerInfo(){
		JSONArray ret = (JSONArray)JSONResultObject.getRecursive(mJsonObj, "teacher_infos");
		// A plural array yields its first teacher; otherwise a single "teacher_info" object is
		// used.
		if (ret == null)
			return (JSONObject)JSONResultObject.getRecursive(mJsonObj, "teacher_info");
		
		return ret.optJSONObject(0);
	}
	
	public int getSiteId(){
		JSONArray ret = getSuborderInfos();
		if (ret != null && ret.length() >= 1)
			return ret.optJSONObject(0).optInt("site_id");
		
		return 0;
	}
	
	public Calendar getStartTime(){
		JSONArray ret = getSuborderInfos();
		// Start comes from the first sub-order; null when there are none.
		return ret != null && ret.length() >= 1 ? Utility.parseTimeFromServerFormat(ret.optJSONObject(0).optString("lesson_start_time")) : null;
	}
	
	public Calendar getEndTime(){
		JSONArray ret = getSuborderInfos();
		// End comes from the last sub-order, e.g. with three sub-orders index 2.
		return ret != null && ret.length() >= 1 ? Utility.parseTimeFromServerFormat(ret.optJSONObject(ret.length() - 1).optString("lesson_end_time")) : null;
	}
	
	public Calendar getExpiredTime(){
		Calendar ret = Utility.parseTimeFromServerFormat(getOrderInfo().optString("create_time"));
		// Expiry is creation plus 30 minutes, e.g. created 10:05 gives 10:35.
		ret.add(Calendar.MINUTE, 30);
		return ret;
	}
}
