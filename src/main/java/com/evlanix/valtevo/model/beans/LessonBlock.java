/*
 * Models one span of time on a schedule, stored as a start plus either a length in minutes or an
 * end. Whichever of the two is missing is derived on first request and cached. Blocks are compared
 * for overlap with padding that depends on site and type, and two blocks are equal when their
 * start and length match. Each block also carries a type code, ids, buyers, sale counts and raw
 * JSON details, from which pay and order fields are read.
 */
package com.evlanix.valtevo.model.beans;

import com.evlanix.valtevo.model.LessonTimeUtility;
import com.evlanix.net.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class LessonBlock {
	public static final int T_LESSON = 0;
	public static final int T_SELLER_OFF = 1;
	public static final int T_SELLER_BUSY = 2;
	public static final int T_ORDERING_LESSON = 3;
	public static final int T_ORDERING_DEMO_LESSON = 4;
	public static final int T_SELF_BOUGHT = 5;
	public static final int T_SELF_BOUGHT_OTHER = 6;
	public static final int T_SELF_ORDERED = 7;
	public static final int T_SELF_ORDERED_OTHER = 8;
	public static final int T_SOLD_LESSON = 9;
	public static final int T_SELF_SALE = 10;
	public static final int T_SELF_SOLD_LESSON = 11;
	public static final int T_SELF_BOUGHT_WAIT_TO_TAKE = 12;
	public static final int T_SELF_BOUGHT_WAIT_TO_CONFIRM = 13;
	public static final int T_SELF_BOUGHT_EXPIRED = 14;
	public static final int T_REST_HAS_LESSON =  15;
	public static final int T_REST_TIME_PAST =  16;
	public static final int T_REST_SETTLE = 17;
	public static final int T_REST_AVALIABLE_SETTLE = 18;
	public static final int T_LESSON_TO_JOIN = 21;
	public static final int T_SELF_SALE_OTHER = 20;
	
	
	
	/**
	 * Values for attendStatus; a new block starts at ATTEND_STATE_NONE.
	 */
	public static final int ATTEND_STATE_NONE = -1;
	public static final int ATTEND_STATE_FAILED = 0;
	public static final int ATTEND_STATE_SUCCEED = 1;
	
	public enum IconTextType
    	{
    		NORMAL,
    		ICON_TEXT,
    		ICON_TEXT_FILL,
    	}
	
	SiteInformation siteInfo;
	
	/**
	 * A -1 span or a null end means the value has not been derived yet; the getters fill each one
	 * from the other.
	 */
	Calendar mStartTime = null;
	int mTimeSpanByMinutes = -1;
	Calendar mEndTime = null;
	int mSiteId = 0;
	int mBlockType = T_LESSON;
	int mCourseId = 0;
	int mOrderId = 0;
	int mLessonId = 0;
	String mBlockText;
	/**
	 * Written by each isIntersected call with the padded range it last tested.
	 */
	Calendar mTimeRangeStart = null;
	Calendar mTimeRangeEnd = null;
	Calendar mTimeWiderRangeStart = null;
	Calendar mTimeWiderRangeEnd = null;
	JSONObject mCourseInfo = null;
	JSONObject mTeacherInfo = null;
	JSONObject mLessonScheduleInfo = null;
	UserInfo mBuyerInfo = null;
	final List<UserInfo> buyerList = new ArrayList<>();
	
	IconTextType mIconTextType = IconTextType.NORMAL;
	
	int attendStatus = ATTEND_STATE_NONE;
	
	
	int soldCount = 0;
	int maxSellCount = 1;
	
	public LessonBlock()
	{}
	
	/**
	 * The end stays null until getEndTime derives it from the start and the span.
	 */
	public LessonBlock(Calendar start, int timeSpanByMinutes,int siteId)
	{
		mStartTime = start;
		mSiteId = siteId;
		mTimeSpanByMinutes = timeSpanByMinutes;
		mEndTime = null;
	}
	
	/**
	 * The span stays -1 until getTimeSpanByMinutes derives it.
	 */
	public LessonBlock(Calendar start, Calendar end,int siteId)
	{
		mStartTime = start;
		mEndTime = end;
		mTimeSpanByMinutes = -1;
		mSiteId = siteId;
	}
	
	/**
	 * Sets no site, so the site id stays 0.
	 */
	public LessonBlock(Calendar start, Calendar end,String blockText)
	{
		mStartTime = start;
		mEndTime = end;
		mTimeSpanByMinutes = -1;
		mBlockText = blockText;
	}
	
	/**
	 * Grows the current length, deriving it first if needed, and drops the end so it is rebuilt:
	 * 10:00 to 11:00 expanded by 30 becomes 90 minutes ending at 11:30.
	 */
	public void expand(int timeSpanByMinutes)
	{
		mTimeSpanByMinutes = getTimeSpanByMinutes() + timeSpanByMinutes;
		mEndTime = null;
	}
	
	
	public Calendar getStartTime()
	{
		return mStartTime;
	}
	
	public int getTimeSpanByMinutes()
	{
		if(mTimeSpanByMinutes >= 0)
			return mTimeSpanByMinutes ;
		else if(mStartTime == null)
			return -1;
		
		// From 10:00 to 11:30 the difference is 5,400,000 ms, which gives 90 minutes.
		mTimeSpanByMinutes = (int)(getEndTime().getTimeInMillis() - mStartTime.getTimeInMillis()) / 1000 / 60 ;
		
		return mTimeSpanByMinutes ;
	}
	
	public Calendar getEndTime()
	{
		if(mEndTime != null)
			return mEndTime;
		else if(mStartTime == null)
			return null;
		
		// Clones so that adding the span does not move the start; a start of 10:00 with a span of
		// 45 gives 10:45.
		mEndTime =  (Calendar) mStartTime.clone();
		mEndTime.add(Calendar.MINUTE, mTimeSpanByMinutes);
		
		return mEndTime;
	}

	public void setSiteId(int mSiteId) {
		this.mSiteId = mSiteId;
	}

	public int getSiteId() {
		return mSiteId;
	}
	
	public boolean isIntersected(LessonBlock another)
	{
		final int offsetTime = getDefaultOffsetTime(another);
		return isIntersected(another, offsetTime) ;
	}
	
	public boolean isIntersected(LessonBlock another, int offsetTimeInMinutes)
	{
		// The widened range is rebuilt on each call from the current times and the given offset.
		mTimeRangeStart = (Calendar) getStartTime().clone();
		mTimeRangeStart.add(Calendar.MINUTE, -offsetTimeInMinutes);
		
		mTimeRangeEnd = (Calendar) getEndTime().clone();
		mTimeRangeEnd.add(Calendar.MINUTE, offsetTimeInMinutes);
		
		// Comparisons are strict, so with no padding 10:00 to 11:00 and 11:00 to 12:00 do not
		// meet. At different sites the 60-minute padding stretches the first block to 9:00 to
		// 12:00, and then they do meet.
		return mTimeRangeStart.compareTo(another.getEndTime()) < 0 && mTimeRangeEnd.compareTo(another.getStartTime()) > 0;
	}
	
	private int getDefaultOffsetTime(LessonBlock another)
	{
		// Blocks at different sites need an hour of gap around them
		int result = 60;
		
		if(another.mSiteId == mSiteId)
		{
			result = 0;
		}
		
		
		// Only this block's type is checked, so the result can depend on which of the two blocks
		// makes the call.
		if(mBlockType == T_SELLER_OFF)
			result = 0;
		
		return result;
	}
	
	/**
	 * equals ignores the site, so this adds it.
	 */
	public boolean isFullEquals(LessonBlock another)
	{
		return equals(another) && mSiteId == another.getSiteId();
	}

	@Override
	public int hashCode() {
		int result = 17;
        // Hashes the start and the end, so this call may derive and cache the end of a block built
        // from a span.
        result = 31 * result + (getStartTime() == null ? 0 : getStartTime().hashCode());
        result = 31 * result + (getEndTime() == null ? 0 : getEndTime().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object another) {
		
		boolean result = (this == another);
		
		if(!result && another instanceof LessonBlock)
		{
			final LessonBlock lessonBlock = (LessonBlock) another;
			// mStartTime must be set here. Calendar.equals also compares calendar settings such as
			// time zone, not just the instant.
			result = mStartTime.equals(lessonBlock.getStartTime()) && getTimeSpanByMinutes() == lessonBlock.getTimeSpanByMinutes();
		}
		
		return result;
	}

	public void setBlockType(int blockType)
	{
		mBlockType = blockType;
	}
	
	public int getBlockType()
	{
		return mBlockType;
	}
	
	public void setCourseId(int id)
	{
		mCourseId = id;
	}
	
	public int getCourseId()
	{
		return mCourseId;
	}
	
	public int getOrderId()
	{
		return mOrderId;
	}
	
	public String getBlockText()
	{
		return mBlockText;
	}
	
	public JSONObject getCourseInfo() {
		return mCourseInfo;
	}

	public JSONObject getTeacherInfo() {
		return mTeacherInfo;
	}

	public int getLessonId() {
		return mLessonId;
	}
	
	public JSONObject getLessonScheduleInfo() {
		return mLessonScheduleInfo;
	}

	public void setLessonScheduleInfo(JSONObject mLessonScheduleInfo) {
		this.mLessonScheduleInfo = mLessonScheduleInfo;
	}

	public UserInfo getBuyerInfo() {
		return mBuyerInfo;
	}

	public void setBuyerInfo(UserInfo mBuyerInfo) {
		this.mBuyerInfo = mBuyerInfo;
	}

	public void setIconTextType(IconTextType mIconTextType) {
		this.mIconTextType = mIconTextType;
	}

	public IconTextType getIconTextType() {
		return mIconTextType;
	}

	@Override
	public String toString() {
		// Reads mEndTime directly, so for a block built from a span the end appears only after
		// getEndTime has run.
		return "{\"type\":\"" + mBlockType 
				+ "\",\"start\":\"" + Utility.formatTimeAsServerFormat(mStartTime) 
				+ "\",\"end\":\"" + Utility.formatTimeAsServerFormat(mEndTime) 
				+ "\"}";
	}

	public int getAttendStatus() {
		return attendStatus;
	}

	public void setAttendStatus(int attendStatus) {
		this.attendStatus = attendStatus;
	}

	public void setSoldCount(int soldCount) {
		this.soldCount = soldCount;
	}

	public void setMaxSellCount(int maxSellCount) {
		this.maxSellCount = maxSellCount;
	}

	public int getSoldCount() {
		return soldCount;
	}

	public int getMaxSellCount() {
		return maxSellCount;
	}

	public SiteInformation getSiteInfo() {
		return siteInfo;
	}

	public void setSiteInfo(SiteInformation siteInfo) {
		this.siteInfo = siteInfo;
	}
	
	public void addBuyerInfo(UserInfo buyerInfo)
	{
		// Null buyers and buyers already listed, judged by equals, are skipped.
		if(buyerInfo !=null && !buyerList.contains(buyerInfo))
			buyerList.add(buyerInfo);
	}
	
	public void addBuyerInfos(Collection<UserInfo> buyerInfos)
	{
		// A null collection is ignored; the elements are appended without the per-buyer duplicate
		// check that addBuyerInfo makes.
		if(buyerInfos !=null && !buyerList.contains(buyerInfos))
			buyerList.addAll(buyerInfos);
	}
	
	public int getBuyersCount()
	{
		return buyerList.size();
	}
	
	public int getPayStatus()
	{
		// These readers need setLessonScheduleInfo to have been called; a missing key gives -1, or
		// 0 for the price.
		return mLessonScheduleInfo.optInt("pay_status", -1);
	}
	
	public int getConfirmStatus()
	{
		return mLessonScheduleInfo.optInt("to_confirm", -1);
	}
	
	public int getSubOrderID()
	{
		return mLessonScheduleInfo.optInt("sub_order_id", -1);
	}
	
	public int getPayOrderID()
	{
		return mLessonScheduleInfo.optInt("pay_order_id", -1);
	}
	
	public double getPrice()
	{
		return mLessonScheduleInfo.optDouble("price", 0);
	}

	public List<UserInfo> getBuyersList()
	{
		// Returns the internal list itself, so changes made through it affect this block.
		return buyerList;
	}
	
	public String getLessonTimeSpanString()
	{
		// Passes the end, deriving it first if it has not been derived yet.
		return LessonTimeUtility.formatLessonRange(mStartTime, getEndTime());
	}
}
