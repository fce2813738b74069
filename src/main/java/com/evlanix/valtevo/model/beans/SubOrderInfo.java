/*
 * Wraps the JSON objects of one sub-order and of its course, teacher, sale and buyer, read through
 * getters and converted into a LessonBlock. Status codes are the S_ constants; getStatus maps a
 * paid order to code 401 or 402 based on extra flags in the sub-order. Most getters read mSubOrder
 * directly and need it set first. Only getSellerId, getBuyerId and getOrderId fall back to -1 when
 * it is null.
 */
package com.evlanix.valtevo.model.beans;

import com.evlanix.net.JSONResultObject;
import com.evlanix.net.Utility;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SubOrderInfo {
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
	public static final int S_CANCELED_BY_TEACHER_BEFOR_PAID = 23;
	public static final int S_CANCELED_BY_TEACHER_BEFOR_PAID_CONFLICT = 24;

	public static final int S_CONFIRMED_CANCEL_WITH_FALT = 31;
	public static final int S_CONFRIMED_CANCEL_NO_FALT = 32;
	public static final int S_CONFIRMED_REFUND_WITH_FALT = 33;
	public static final int S_CONFIRMED_REFUND_NO_FALT = 34;
	public static final int S_CONFIRMED_NO_REFUND = 35;

	public static final int S_CANCELED_BY_CREATOR = 41;
	public static final int S_CANCELED_BY_CREATOR_BEFOR_PAID = 42;
	public static final int S_CANCELED_BY_CREATOR_BEFOR_PAID_CONFLICT = 43;

	/**
	 * getStatus produces these two codes from S_PAID plus the "to_confirm" or "wait_to_pay" flag.
	 */
	public static final int S_WAIT_TO_CONFIRM = 401;
	public static final int S_WAIT_TO_PAY = 402;

	public JSONObject mSubOrder;
	public JSONObject mCourseInfo;
	public JSONObject mTeacherInfo;
	public JSONObject mSaleInfo;
	public JSONObject mBuyerInfo;

	/**
	 * Reads the same "pay_order_id" key as getOrderId, but defaults to 0 instead of -1 and needs
	 * mSubOrder set.
	 */
	public int getPayOrderId() {
		return mSubOrder.optInt("pay_order_id");
	}

	public double getPrice() {
		return mSubOrder.optDouble("price", 0);
	}

	public int getSubOrderId() {
		return mSubOrder.optInt("id");
	}

	public Calendar getStartTime() {
		return Utility.parseTimeFromServerFormat(mSubOrder
				.optString("lesson_start_time"));
	}

	public Calendar getEndTime() {
		return Utility.parseTimeFromServerFormat(mSubOrder
				.optString("lesson_end_time"));
	}

	/**
	 * The "to_confirm" check wins whenever that key exists. Status 2 with to_confirm 1 gives 401,
	 * while status 2 with to_confirm 0 and wait_to_pay 1 stays 2 because the wait_to_pay branch is
	 * skipped. Only without a "to_confirm" key does wait_to_pay 1 give 402.
	 */
	public int getStatus() {
		int status = mSubOrder.optInt("status");
		if (mSubOrder.has("to_confirm")) {
			if (status == S_PAID && mSubOrder.optInt("to_confirm", 0) == 1) {
				status = S_WAIT_TO_CONFIRM;
			}
		} else if (mSubOrder.has("wait_to_pay")) {
			if (status == S_PAID && mSubOrder.optInt("wait_to_pay", 0) == 1) {
				status = S_WAIT_TO_PAY;
			}
		}

		return status;
	}
	
	/**
	 * Writes the raw code into mSubOrder, so a later getStatus may still map S_PAID to 401 or 402.
	 * Does nothing when mSubOrder is null.
	 */
	public void setStatus(int status) {
		if (mSubOrder != null) {
			try {
                mSubOrder.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
		}
	}

	public String getBuyerName() {
		return mBuyerInfo.optString("nickname");
	}

	public JSONObject getBuyerInfo() {
		return mBuyerInfo;
	}

	public String getTeacherName() {
		return mTeacherInfo.optString("nickname");
	}

	public String getCourseName() {
		return mCourseInfo.optString("name");
	}

	public JSONObject getSubOrder() {
		return mSubOrder;
	}

	public int getSellerId() {
		return mSubOrder != null ? mSubOrder.optInt("seller_id", -1) : -1;
	}

	public int getBuyerId() {
		return mSubOrder != null ? mSubOrder.optInt("buyer_id", -1) : -1;
	}

	public JSONObject getTeacherInfo() {
		return mTeacherInfo;
	}

	public JSONObject getCourseInfo() {
		return mCourseInfo;
	}

	public JSONObject getSaleInfo() {
		return mSaleInfo;
	}

	public int getOrderId() {
		return mSubOrder != null ? mSubOrder.optInt("pay_order_id", -1) : -1;
	}

	public int getSiteId() {
		return mSubOrder.optInt("site_id");
	}
	
	public int getSoldCount() {
		return JSONResultObject.getIntRecursive(mSubOrder, "sold_count");
	}
	
	public int getMaxSellCount() {
		return JSONResultObject.getIntRecursive(mSubOrder, "max_sell_count");
	}
	
	/**
	 * Reads "max_sell_count" from mSaleInfo, not mSubOrder. A missing key gives -1, so only a
	 * positive count means true.
	 */
	public boolean isJoinedOrder(){
		return JSONResultObject.getIntRecursive(mSaleInfo, "max_sell_count", -1) > 0;
	}
	
	public int getCourseLessonId() {
		return JSONResultObject.getIntRecursive(mSubOrder, "course_lesson_id", -1);
	}
	
	public int getCourseId() {
		return JSONResultObject.getIntRecursive(mSubOrder, "course_id", -1);
	}
	
	/**
	 * Course and teacher JSON are shared by reference, not copied, and mCourseInfo must be set.
	 * The block's course id comes from the course info's "id", while the schedule object's
	 * "course_id" comes from the sub-order.
	 */
	public LessonBlock toLesonBlock() {
		LessonBlock ret = new LessonBlock(getStartTime(), getEndTime(),
				getSiteId());
		ret.mCourseInfo = getCourseInfo();
		ret.mTeacherInfo = getTeacherInfo();
		ret.mBuyerInfo = new UserInfo(getBuyerInfo());
		ret.mCourseId = getCourseInfo().optInt("id");
		ret.mLessonId = getSubOrder().optInt("course_lesson_id");
		// The schedule object is rebuilt from four sub-order values. A JSONException on put is
		// printed, and the block is still returned.
		ret.mLessonScheduleInfo = new JSONObject();
		try {
			ret.mLessonScheduleInfo.put("sold_count", getSoldCount());
			ret.mLessonScheduleInfo.put("max_sell_count", getMaxSellCount());
			ret.mLessonScheduleInfo.put("id", getCourseLessonId());
			ret.mLessonScheduleInfo.put("course_id", getCourseId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public void setSubOrder(JSONObject subOrder) {
		mSubOrder = subOrder;
	}

	public void setCourseInfo(JSONObject courseInfo) {
		mCourseInfo = courseInfo;
	}

	public void setTeacherInfo(JSONObject teacherInfo) {
		mTeacherInfo = teacherInfo;
	}

	public void setSaleInfo(JSONObject saleInfo) {
		mSaleInfo = saleInfo;
	}

	public void setBuyerInfo(JSONObject buyerInfo) {
		mBuyerInfo = buyerInfo;
	}
}
