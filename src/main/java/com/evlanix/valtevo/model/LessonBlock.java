/*
 * Represents one time slot on a lesson schedule, known by a start time plus either an end time or
 * a length in minutes, with the missing one derived lazily and cached. Type codes, course, order
 * and lesson ids and attached JSON records describe what the slot holds. isIntersected tests
 * overlap with padding that depends on site and type, and equals matches slots by start and
 * length, which the factory's list lookups rely on.
 */
package com.evlanix.valtevo.model;

import java.util.Calendar;

import org.json.JSONObject;

public class LessonBlock
{
    public enum IconTextType
    {
        NORMAL,
        ICON_TEXT,
        ICON_TEXT_FILL,
    };
    
    /**
     * Block type codes kept in mBlockType; the numbers do not follow declaration order, for
     * example T_SELF_SALE is 10, T_SELF_SOLD_LESSON 11 and T_SELF_SALE_OTHER 20.
     */
    public final static int T_LESSON = 0;
    public final static int T_SELLER_OFF = 1;
    public final static int T_SELLER_BUSY = 2;
    public final static int T_ORDERING_LESSON = 3;
    public final static int T_ORDERING_DEMO_LESSON = 4;
    public final static int T_SELF_BOUGHT = 5;
    public final static int T_SELF_BOUGHT_OTHER = 6;
    public final static int T_SELF_ORDERED = 7;
    public final static int T_SELF_ORDERED_OTHER = 8;
    public final static int T_SOLD_LESSON = 9;
    public final static int T_SELF_SOLD_LESSON = 11;
    public final static int T_SELF_SALE = 10;
    public final static int T_SELF_SALE_OTHER = 20;
    public final static int T_SELF_BOUGHT_WAIT_TO_TAKE = 12;
    public final static int T_SELF_BOUGHT_WAIT_TO_CONFIRM = 13;
    public final static int T_SELF_BOUGHT_EXPIRED = 14;
    public final static int T_REST_HAS_LESSON = 15;
    public final static int T_REST_TIME_PAST = 16;
    public final static int T_REST_SETTLE = 17;
    public final static int T_REST_AVALIABLE_SETTLE = 18;
    
    
    Calendar mStartTime = null; 
    Calendar mEndTime = null;
    /**
     * -1 means the length is unknown and must be worked out from the start and end times.
     */
    int mTimeSpanByMinutes = -1;
    String mBlockText;
    int mSiteId = 0;
    int mBlockType = T_LESSON;
    int mCourseId = 0;
    int mOrderId = 0;
    int mLessonId = 0;
    /**
     * Padded ranges built on the first isIntersected call against a same-site block and against a
     * different-site block respectively, then reused without being recomputed.
     */
    Calendar mTimeRangeStart = null;
    Calendar mTimeRangeEnd = null;
    Calendar mTimeWiderRangeStart = null;
    Calendar mTimeWiderRangeEnd = null;
    IconTextType mIconTextType = IconTextType.NORMAL;
    JSONObject mCourseInfo = null;
    JSONObject mTeacherInfo = null;
    JSONObject mLessonScheduleInfo = null;
    JSONObject mBuyerInfo = null;
    
    /**
     * Length-based block: the end time is left null and derived from start plus duration when
     * first asked for.
     */
    public LessonBlock(Calendar startTime, int dutationInMinutes, int siteId)
    {
        mStartTime = startTime; 
        mSiteId = siteId;
        mTimeSpanByMinutes = dutationInMinutes;
        mEndTime = null;
    }
    
    public LessonBlock()
    {
        
    }
    
    public LessonBlock(Calendar startTime, Calendar endTime, String courseName)
    {
        mStartTime = startTime; 
        mEndTime = endTime;
        mTimeSpanByMinutes = -1;
        mBlockText = courseName;
    }
    
    public LessonBlock(Calendar startTime, Calendar endTime, int siteId)
    {
        mStartTime = startTime; 
        mEndTime = endTime;
        mTimeSpanByMinutes = -1;
        mSiteId = siteId;
    }
    
    /**
     * Lengthens the block and drops the cached end so getEndTime recomputes it; a 60-minute block
     * expanded by 30 ends 90 minutes after its start.
     */
    public void expand(int appendDuration)
    {
        mTimeSpanByMinutes = getTimeSpanByMinutes() + appendDuration;
        mEndTime = null;
    }
    
    public Calendar getStartTime()
    {
        return mStartTime;
    }
    
    /**
     * Returns the cached length when known; otherwise derives it from the end time, for example
     * 10:00 to 11:30 gives 90, and caches it. Returns -1 when there is no start time.
     */
    public int getTimeSpanByMinutes()
    {
        if (mTimeSpanByMinutes >= 0)
            return mTimeSpanByMinutes;
        
        if (mStartTime == null)
            return -1;
        
        mTimeSpanByMinutes = (int)(getEndTime().getTimeInMillis() - mStartTime.getTimeInMillis()) / 1000 / 60;
        return mTimeSpanByMinutes;
    }
    
    /**
     * Returns the stored end, or builds one by adding the length to a copy of the start so the
     * start itself is not changed; with no start it returns null.
     */
    public Calendar getEndTime()
    {
        if (mEndTime != null)
            return mEndTime;
        
        if (mStartTime == null)
            return null;
        
        mEndTime = (Calendar)mStartTime.clone();
        mEndTime.add(Calendar.MINUTE, mTimeSpanByMinutes);
        return mEndTime;
    }
    
    public void setSiteId(int siteId)
    {
        mSiteId = siteId;
    }

    public int getSiteId()
    {
        return mSiteId;
    }
    
    
    public boolean isIntersected(LessonBlock block)
    {
        // Padding in minutes: 30 by default, 15 when both blocks share a site, and 0 when this
        // block is seller-off time, which overrides both.
        int offsetTime = 30; 
        if (block.mSiteId == mSiteId)
        {
            offsetTime = 15;
        }
        if (mBlockType == T_SELLER_OFF)
            offsetTime = 0;
        
        boolean isIntersected = false;
        if(block.mSiteId == mSiteId)
        {
            if (mTimeRangeStart == null)
            {
                mTimeRangeStart = (Calendar)getStartTime().clone();
                mTimeRangeStart.add(Calendar.MINUTE, -offsetTime);
                mTimeRangeEnd = (Calendar)getEndTime().clone();
                mTimeRangeEnd.add(Calendar.MINUTE, offsetTime);
            }
            // Strict comparisons, so blocks that only touch the padded edge do not intersect; this
            // block at 10:00 to 11:00 on the same site pads to 9:45 to 11:15, so a block starting
            // 11:10 intersects and one starting 11:15 does not.
            isIntersected = (mTimeRangeStart.compareTo(block.getEndTime()) < 0) && (mTimeRangeEnd.compareTo(block.getStartTime()) > 0); 
        }
        else
        {
            if (mTimeWiderRangeStart == null)
            {
                mTimeWiderRangeStart = (Calendar)getStartTime().clone();
                mTimeWiderRangeStart.add(Calendar.MINUTE, -offsetTime);
                mTimeWiderRangeEnd= (Calendar)getEndTime().clone();
                mTimeWiderRangeEnd.add(Calendar.MINUTE, offsetTime);
            }
            isIntersected = (mTimeWiderRangeStart.compareTo(block.getEndTime()) < 0) && (mTimeWiderRangeEnd.compareTo(block.getStartTime()) > 0); 
        }
        return isIntersected;
    }
    
    public boolean isFullEquals(LessonBlock block)
    {
        return equals(block) && mSiteId == block.getSiteId();
    }

    /**
     * Hashes start and end times, so blocks equal by start and length hash alike; calling it may
     * fill the cached end time.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 17;
        result = prime * result
                + ((getStartTime() == null) ? 0 : getStartTime().hashCode());
        result = prime * result
                + ((getEndTime() == null) ? 0 : getEndTime().hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object block)
    { 
        if (this == block)
        {
            return true;
        }
        
        if (!(block instanceof LessonBlock))
        {
            return false;
        }
        
        LessonBlock lb = (LessonBlock)block;
        
        // Needs a non-null start on this block and compares start time and length only, ignoring
        // site, type and ids.
        if (mStartTime.equals(lb.getStartTime()) && (getTimeSpanByMinutes() == lb.getTimeSpanByMinutes()))
            return true;
        
        return false; 
    }
    
    public int getBlockType()
    {
        return mBlockType;
    }

    public void setBlockType(int blockType)
    {
        this.mBlockType = blockType;
    }

    
    public int getCourseId()
    {
        return mCourseId;
    }

    public void setCourseId(int id)
    {
        mCourseId = id;
    }

    public int getOrderId()
    {
        return mOrderId;
    }

    public String getBlockText()
    {
        return mBlockText;
    }
    
    public JSONObject getCourseInfo()
    {
        return mCourseInfo;
    }

    public JSONObject getTeacherInfo()
    {
        return mTeacherInfo;
    }
    
    public int getLessonId()
    {
        return mLessonId;
    }
    
    public JSONObject getLessonScheduleInfo()
    {
        return mLessonScheduleInfo;
    }
    
    public void setLessonScheduleInfo(JSONObject jsonObject)
    {
        this.mLessonScheduleInfo = jsonObject;
    }
    
    public JSONObject getBuyerInfo()
    {
        return mBuyerInfo;
    }
    
    public void setBuyerInfo(JSONObject jsonObject)
    {
        this.mBuyerInfo = jsonObject;
    }
    
    public void setIconTextType(IconTextType iconText)
    {
        mIconTextType = iconText;
    }
    
    public IconTextType getIconTextType()
    {
        return mIconTextType;
    }
}
