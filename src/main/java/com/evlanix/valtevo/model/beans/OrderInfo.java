/*
 * Wraps one order JSON response and reads order fields from it, and also keeps a process-wide pair
 * of server and device clock readings. Most accessors go through getOrderInfo, which uses the
 * first entry of an "orders" array when there is one and otherwise treats the wrapped object as
 * the order, so the same accessors serve both response shapes. Sub-order entries come from
 * "sub_orders" or, failing that, "course_orders".
 */
package com.evlanix.valtevo.model.beans;

import com.evlanix.net.JSONResultObject;
import com.evlanix.net.Utility;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderInfo
{
	/**
	 * Both statics are set together by updateServerTime, so mLocalTime is the device time at the
	 * moment the server time was received.
	 */
	private static Calendar mServerTime=null;
	private static Calendar mLocalTime=null;
	
	public static void updateServerTime(Calendar serverTime)
	{
		if(serverTime!=null)
		{
			// Stored as a copy so later changes to the caller's Calendar do not shift it; a null
			// argument leaves both values unchanged.
			mServerTime=(Calendar) serverTime.clone();
			mLocalTime= Calendar.getInstance(Locale.CHINA);
		}
	}
	public static Calendar getServerTime()
	{
		// Needs an earlier updateServerTime with a non-null value; the clone keeps callers from
		// changing the stored value.
		return (Calendar) mServerTime.clone();
	}
	public static Calendar getLocalTime()
	{
		// Returns the stored instance itself, not a copy, and null before the first update.
		return mLocalTime;
	}
	
	JSONObject mJsonObj=null;
	
	
	public OrderInfo(JSONObject obj)
	{
		mJsonObj=obj;
	}
	
	public JSONObject getJsonObject()
	{
		return mJsonObj;
	}
	
	public double getOrderBalancePayment()
	{
		return JSONResultObject.getDoubleRecursive(getOrderInfo(),"balance_payment");
	}
	
	public int getOrderId()
	{
		return getOrderInfo().optInt("id");
	}
	
	public int getSaleInfoId()
	{
		return getOrderInfo().optInt("item_snapshot_id");
	}
	
	public String getCourseName()
	{
		return getOrderInfo().optString("item_name");
	}

	public int getCourseId() {
		// Unlike the other ids, a missing "item_id" gives -1 rather than 0.
		return getOrderInfo().optInt("item_id", -1);
	}
	
	public JSONObject getLessonInfo()
	{
		return (JSONObject) JSONResultObject.getRecursive( mJsonObj,"lesson_info");
	
	}

	
	public JSONObject getCoursesInfo()
	{
		return (JSONObject) JSONResultObject.getRecursive( mJsonObj,"courses");
	}
	
	
	public JSONObject getSaleInfos()
	{
		return (JSONObject) JSONResultObject.getRecursive( mJsonObj,"sale_infos");
	}
	
	public int getOrderStatus()
	{
		return JSONResultObject.getIntRecursive(getOrderInfo(),"status",0);
	}
	
	public boolean isLocked()
	{
		// Status 1 counts as locked; a missing status reads as 0 and so as not locked.
		return (getOrderStatus()==1);
	}
	
	public JSONObject getOrderInfo()
	{
		JSONArray ret=(JSONArray)JSONResultObject.getRecursive( mJsonObj,"orders");
		// An empty "orders" array gives null here, not the wrapped object.
		return ret!=null?ret.optJSONObject(0):mJsonObj;
	}
	
	public JSONArray getSuborderInfos()
	{
	
		JSONArray ret=(JSONArray) JSONResultObject.getRecursive( mJsonObj,"sub_orders");
		if(ret==null)
			ret=(JSONArray) JSONResultObject.getRecursive( mJsonObj,"course_orders");
		return ret;
	}
	
	public JSONObject getSiteInfo()
	{
		return (JSONObject) JSONResultObject.getRecursive( mJsonObj,"site_info");
	}
	
	public double getTotalPrice()
	{
		return getOrderInfo().optDouble("total_price");
	}
	
	public double getDiscount()
	{
		return getOrderInfo().optDouble("discount");
	}
	
	public JSONArray getDiscountItems()
	{
		return getOrderInfo().optJSONArray("discount_items");
	}

	public List<DiscountItem> getDiscountItemList()
	{
		return DiscountItem.parseJsonobject(getOrderInfo().optJSONArray("discount_items"));
	}
	
	public String getSellerName()
	{
		return getSellerInfo().optString("nickname");
	}
	
	public JSONObject getSellerInfo()
	{
		JSONArray ret=(JSONArray) JSONResultObject.getRecursive( mJsonObj,"teacher_infos");
		// A "teacher_infos" array takes precedence, using its first entry; otherwise the single
		// "teacher_info" object is used.
		return ret==null?(JSONObject) JSONResultObject.getRecursive( mJsonObj,"teacher_info"):ret.optJSONObject(0);
	}
	
	public int getSiteId()
	{
		JSONArray ret=getSuborderInfos();
		return ret!=null&&ret.length()>=1?ret.optJSONObject(0).optInt("site_id"):0;
	}
	
	public Calendar getStartTime()
	{
		JSONArray ret=getSuborderInfos();
		return ret!=null&&ret.length()>=1?Utility.parseTimeFromServerFormat(ret.optJSONObject(0).optString("lesson_start_time")):null;
	}
	public Calendar getEndTime()
	{
		JSONArray ret=getSuborderInfos();
		// The end time comes from the last sub-order and the start time from the first, so the
		// pair runs from the first entry to the last in array order.
		return ret!=null&&ret.length()>=1?Utility.parseTimeFromServerFormat(ret.optJSONObject(ret.length()-1).optString("lesson_end_time")):null;
	}

	public Calendar getExpiredTime()
	{
		Calendar ret= Utility.parseTimeFromServerFormat(getOrderInfo().optString("create_time"));
		// Expiry is 30 minutes after creation, e.g. created 14:10 gives 14:40.
		ret.add(Calendar.MINUTE,30);
		return ret;
	}
}
