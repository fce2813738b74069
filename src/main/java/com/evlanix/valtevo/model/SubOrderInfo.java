/*
 * Models one sub-order as five JSON objects (the sub-order itself plus sale, course, teacher and
 * buyer records), assigned through public fields or setters. Getters read straight from those
 * objects. Some guard a missing sub-order and return -1, while others dereference it directly, so
 * the relevant object must be set first. getStatus maps the stored code onto the S_ constants, and
 * toLesonBlock copies the times, site and related records into a LessonBlock.
 */
package com.evlanix.valtevo.model;

import com.evlanix.net.Utility;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SubOrderInfo {
	/**
	 * Codes as stored in the sub-order's "status" field.
	 */
	public static final int S_UNPAID = 0;
	public static final int S_PAID = 2;
	public static final int S_CONFIRMED = 12;
	public static final int S_CANCELED_NO_PENALTY = 13;
	public static final int S_CANCELED_WITH_PENALTY = 14;
	public static final int S_REFUNDING_NO_FALT = 15;
	public static final int S_REFUNDING_WITH_FALT = 16;
	public static final int S_REFUNDING_PENDING = 17;
	public static final int S_REFUNDED_WITH_FALT = 18;
	public static final int S_REFUNDED_NO_FALT = 19;
	public static final int S_CANCELED_BY_TEACHER = 22;
	
	public static final int S_CONFIRMED_REFUND_WITH_FALT = 33;
	public static final int S_CONFRIMED_CANCEL_NO_FALT = 32;
	public static final int S_CONFIRMED_CANCEL_WITH_FALT = 31;
	public static final int S_CONFIRMED_REFUND_NO_FALT = 34;
	public static final int S_CONFIRMED_NO_REFUND = 35;
	
	/**
	 * getStatus returns these in place of S_PAID (2) when the matching flag is set.
	 */
	public static final int S_WAIT_TO_CONFIRM = 401;
	public static final int S_WAIT_TO_PAY = 402;
	
	
	public JSONObject mSubOrder;
	public JSONObject mSaleInfo;
	public JSONObject mCourseInfo;
	public JSONObject mTeacherInfo;
	public JSONObject mBuyerInfo;
	
	public int getPayOrderId(){
		return mSubOrder.optInt("pay_order_id");
	}
	
	public double getPrice(){
		return mSubOrder.optDouble("price");
	}
	
	public int getSubOrderId(){
		return mSubOrder.optInt("id");
	}
	
	public Calendar getStartTime(){
		return Utility.parseTimeFromServerFormat(mSubOrder.optString("lesson_start_time"));
	}
	
	public Calendar getEndTime(){
		return Utility.parseTimeFromServerFormat(mSubOrder.optString("lesson_end_time"));
	}
	
	public int getStatus(){
		int status =  mSubOrder.optInt("status");
		// Only one flag is consulted. If "to_confirm" is present, "wait_to_pay" is ignored even
		// when to_confirm is 0. Status 2 with to_confirm 1 gives 401; status 2 with only
		// wait_to_pay 1 gives 402; any other status passes through unchanged.
		if (mSubOrder.has("to_confirm")){
			if (status == 2 && mSubOrder.optInt("to_confirm", 0) == 1)
				status = S_WAIT_TO_CONFIRM;
		}else if (mSubOrder.has("wait_to_pay")){
			if (status == 2 && mSubOrder.optInt("wait_to_pay", 0) == 1)
				status = S_WAIT_TO_PAY;
		}
		
		return status;
	}
	
	public void setStatus(int status){
		if (mSubOrder != null){
			try {
				// Writes the raw code. A later getStatus may still turn a stored 2 into 401 or 402
				// if a flag is present. Nothing happens when no sub-order is set.
				mSubOrder.put("status", status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getBuyerName(){
		return mBuyerInfo.optString("nickname");
	}
	
	public JSONObject getBuyerInfo(){
		return this.mBuyerInfo;
	}
	
	public String getTeacherName(){
		return mTeacherInfo.optString("nickname");
	}
	
	public String getCourseName(){
		return mCourseInfo.optString("name");
	}
	
	public JSONObject getSubOrder(){
		return mSubOrder;
	}

	
	public int getSellerId(){
		return mSubOrder != null ? mSubOrder.optInt("seller_id", -1) : -1;
	}
	
	public int getBuyerId(){
		return mSubOrder != null ? mSubOrder.optInt("buyer_id", -1) : -1;
	}
	
	public JSONObject getTeacherInfo(){
		return mTeacherInfo;
	}
	
	public JSONObject getCourseInfo(){
		return this.mCourseInfo;
	}
	
	public JSONObject getSaleInfo(){
		return this.mSaleInfo;
	}
	
	public int getOrderId(){
		// Same key as getPayOrderId, but a missing key or sub-order gives -1 instead of 0.
		return mSubOrder != null ? mSubOrder.optInt("pay_order_id", -1) : -1;
	}
	
	public int getSiteId(){
		return this.mSubOrder.optInt("site_id");
	}
	
	public LessonBlock toLesonBlock(){
		// The block's course id is taken from the course record's "id" and its lesson id from
		// "course_lesson_id", so both the course info and the sub-order must be set.
		LessonBlock ret = new LessonBlock(this.getStartTime(), 
				this.getEndTime(), this.getSiteId());
		
		ret.mCourseInfo = this.getCourseInfo();
		ret.mTeacherInfo = this.getTeacherInfo();
		ret.mBuyerInfo = this.getBuyerInfo();
		ret.mCourseId = this.getCourseInfo().optInt("id");
		ret.mLessonId = this.getSubOrder().optInt("course_lesson_id");
		
		return ret;
	}
	
	public void setSubOrder(JSONObject so){
		mSubOrder = so;
	}
	
	public void setCourseInfo(JSONObject ci){
		mCourseInfo = ci;
	}
	
	public void setTeacherInfo(JSONObject ti){
		mTeacherInfo = ti;
	}
	
	public void setSaleInfo(JSONObject si){
		mSaleInfo = si;
	}
	
	public void setBuyerInfo(JSONObject bi){
		mBuyerInfo = bi;
	}
}
