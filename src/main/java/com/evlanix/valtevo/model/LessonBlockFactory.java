/*
 * Builds lists of LessonBlock objects from schedule JSON. parseFromJSONObject merges seller off
 * and busy times with the user's sold, bought and ordered lessons into one start-sorted list,
 * where a later category replaces an earlier block equal to it by start and length.
 * parseLessonsFromJSONObject turns lesson schedules into blocks with course, teacher and buyer
 * records attached, and parseLessonBlock reads the per-item fields for both.
 */
package com.evlanix.valtevo.model;

import com.evlanix.net.JSONResultObject;
import com.evlanix.net.JSONUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonBlockFactory
{

    /**
     * courseInfo must be non-null and every listed array must be present in jsonObj, since results
     * are cast and iterated without checks.
     */
    public static ArrayList<LessonBlock> parseFromJSONObject(JSONObject jsonObj, JSONObject courseInfo, JSONObject teacherInfo)
    {
        int currentCourseId = courseInfo.optInt("id");
        ArrayList<LessonBlock> ret = new ArrayList<LessonBlock>();
        
        JSONArray sellerOffTime = (JSONArray) JSONResultObject
                .getRecursive(jsonObj, "seller_off_time");
        JSONArray sellerBusyLessons = (JSONArray) JSONResultObject
                .getRecursive(jsonObj, "seller_busy_time");
        JSONArray selfOrderedLessons = (JSONArray) JSONResultObject
                .getRecursive(jsonObj, "ordered_lessons");
        JSONArray selfBoughtLessons = (JSONArray) JSONResultObject
                .getRecursive(jsonObj, "bought_lessons");
        JSONArray selfSaleLessons = (JSONArray) JSONResultObject
                .getRecursive(jsonObj, "lessons_for_sale");
        JSONArray soldLessons = (JSONArray) JSONResultObject
                .getRecursive(jsonObj, "lessons_to_buy");

        LessonBlock block;
        
        // Seller off and busy blocks go in first so that the lesson categories below can overwrite
        // the same slots.
        for (int i = 0; i < sellerOffTime.length(); ++i)
        {
            ret.add(parseLessonBlock(sellerOffTime.optJSONObject(i), LessonBlock.T_SELLER_OFF));
        }
        
        for (int i = 0; i < sellerBusyLessons.length(); ++i)
        {
            ret.add(parseLessonBlock(sellerBusyLessons.optJSONObject(i), LessonBlock.T_SELLER_BUSY));
        }

        int findIndex;
        // When AccountRequest.isMe accepts the teacher id, sold lessons are marked as own sales
        // and the for-sale array is not read; otherwise both arrays are merged with the
        // other-party types.
        if (teacherInfo != null && AccountRequest.isMe(teacherInfo.optInt("id")))
        {
            for (int i = 0; i < soldLessons.length(); ++i)
            {
                block = parseLessonBlock(soldLessons.optJSONObject(i), LessonBlock.T_SELF_SALE);
                // indexOf uses LessonBlock.equals, so a match means same start and length
                // regardless of site or type.
                findIndex = ret.indexOf(block);
                if (findIndex >= 0)
                    ret.set(findIndex, block);
                else
                    ret.add(block);
            }
        }
        else
        {
            for (int i = 0; i < soldLessons.length(); ++i)
            {
                block = parseLessonBlock(soldLessons.optJSONObject(i), LessonBlock.T_SOLD_LESSON);
                findIndex = ret.indexOf(block);
                if (findIndex >= 0)
                    ret.set(findIndex, block);
                else
                    ret.add(block);
            }
            
            for (int i = 0; i < selfSaleLessons.length(); ++i)
            {
                block = parseLessonBlock(selfSaleLessons.optJSONObject(i), LessonBlock.T_SELF_SALE_OTHER);
                findIndex = ret.indexOf(block);
                if (findIndex >= 0)
                    ret.set(findIndex, block);
                else
                    ret.add(block);
            }
        }
        
        for (int i = 0; i < selfBoughtLessons.length(); ++i)
        {
            block = parseLessonBlock(selfBoughtLessons.optJSONObject(i), LessonBlock.T_SELF_BOUGHT);
            findIndex = ret.indexOf(block);
            // A bought lesson keeps T_SELF_BOUGHT only when it replaces an existing slot and its
            // course is the current one; a 10:00, 60-minute block of course 5 replacing a busy
            // slot while course 5 is current stays T_SELF_BOUGHT, while course 7 or an unmatched
            // slot becomes T_SELF_BOUGHT_OTHER.
            if (findIndex >= 0)
            {
                if (block.getCourseId() != currentCourseId)
                    block.setBlockType(LessonBlock.T_SELF_BOUGHT_OTHER);
                ret.set(findIndex, block);
            }
            else
            {
                block.setBlockType(LessonBlock.T_SELF_BOUGHT_OTHER);
                ret.add(block);    
            }
        }
        
        // Ordered lessons follow the same rule with the ordered types and run last, so they win
        // over every earlier category for the same slot.
        for (int i = 0; i < selfOrderedLessons.length(); ++i)
        {
            block = parseLessonBlock(selfOrderedLessons.optJSONObject(i), LessonBlock.T_SELF_ORDERED);
            findIndex = ret.indexOf(block);
            if (findIndex >= 0)
            {
                if (block.getCourseId() != currentCourseId)
                    block.setBlockType(LessonBlock.T_SELF_ORDERED_OTHER);
                ret.set(findIndex, block);
            }
            else
            {
                block.setBlockType(LessonBlock.T_SELF_ORDERED_OTHER);
                ret.add(block);
            }
        }
        
        // Collections.sort is stable, so blocks with the same start keep their insertion order;
        // every block needs a non-null start time here.
        Collections.sort(ret, new Comparator<LessonBlock>()
        {
            @Override
            public int compare(LessonBlock lhs, LessonBlock rhs)
            {
                return lhs.getStartTime().compareTo(rhs.getStartTime());
            }
        });
        
        return ret;
    }

    public static LessonBlock parseLessonBlock(JSONObject obj, int blockType)
    {
        // Start comes from "start_time", falling back to "begin_time" and then null; the end-time
        // constructor leaves the length at -1 to be derived later.
        LessonBlock block = new LessonBlock(JSONResultObject.getTimeRecursive(obj, "start_time", JSONResultObject.getTimeRecursive(obj, "begin_time", null)),
                JSONResultObject.getTimeRecursive(obj, "end_time", null), JSONResultObject.getIntRecursive(obj, "site_id", 0));
        block.setBlockType(blockType);
        block.setIconTextType(LessonBlock.IconTextType.NORMAL);
        block.setCourseId(JSONResultObject.getIntRecursive(obj, "course_id", 0));
        block.mOrderId = JSONResultObject.getIntRecursive(obj, "pay_order_id", 0);
        // Lesson id prefers "course_lesson_id" and falls back to "id", then 0.
        block.mLessonId = JSONResultObject.getIntRecursive(obj, "course_lesson_id", JSONResultObject.getIntRecursive(obj, "id", 0));
        return block;
    }
    
    public static ArrayList<LessonBlock> parseLessonsFromJSONObject(JSONObject jsonObj)
    {
        ArrayList<LessonBlock> ret = new ArrayList<LessonBlock>();

        JSONArray lessonSchedules = (JSONArray) JSONResultObject
                .getRecursive(jsonObj, "lesson_schedules");
        // With no schedules the other sections are not read and an empty list is returned.
        if (lessonSchedules.length() < 1)
            return ret;
        
        JSONObject courses = (JSONObject)JSONResultObject.getRecursive(jsonObj, "courses");
        JSONArray sellerInfos = (JSONArray)JSONResultObject.getRecursive(jsonObj, "seller_infos");
        
        JSONObject buyerInfosObj = (JSONObject)JSONResultObject.getRecursive(jsonObj, "buyer_infos");
        JSONObject buyer_ids_in_lessons = buyerInfosObj.optJSONObject("buyer_ids_in_lessons");
        JSONArray buyersInfosList  = (JSONArray)JSONResultObject.getRecursive(buyerInfosObj, "buyer_infos");

        LessonBlock block;
        for (int i = 0; i < lessonSchedules.length(); ++i)
        {
            JSONObject lessonJsonObject = lessonSchedules.optJSONObject(i);
            block = parseLessonBlock(lessonJsonObject, LessonBlock.T_LESSON); 
            block.setLessonScheduleInfo(lessonJsonObject);
            
            // Courses are keyed by the decimal course id string, so course 12 is looked up under
            // "12"; a missing entry leaves the block text and course info null.
            JSONObject courseJsonObject = courses.optJSONObject(Integer.valueOf(block.getCourseId()).toString());
            if (courseJsonObject != null)
            {
                block.mBlockText = courseJsonObject.optString("name");
                block.mCourseInfo = courseJsonObject;
            }
            
            int sellerId = lessonJsonObject.optInt("seller_id");
            if (!AccountRequest.isMe(sellerId))
            {
                // isTimeExpired returns true for a start still after now, which picks
                // T_SELF_BOUGHT_WAIT_TO_TAKE; a start at or before now picks
                // T_SELF_BOUGHT_WAIT_TO_CONFIRM.
                block.mBlockType = isTimeExpired(block.mStartTime) ? LessonBlock.T_SELF_BOUGHT_WAIT_TO_TAKE : LessonBlock.T_SELF_BOUGHT_WAIT_TO_CONFIRM;
                block.mBuyerInfo = AccountRequest.getCurrentSelfInfo();
                block.mTeacherInfo = JSONUtility.findJSONObjectByValue(sellerInfos, "id", sellerId); 
            }
            else
            {
                block.mBlockType = LessonBlock.T_SELF_SOLD_LESSON;
                block.mTeacherInfo = AccountRequest.getCurrentSelfInfo();
                if (buyer_ids_in_lessons != null)
                {
                    // Only the first buyer id listed under this lesson's id is used to find the
                    // buyer record.
                    JSONArray buyerArray = buyer_ids_in_lessons.optJSONArray("" + block.getLessonId());
                    if (buyerArray != null && buyerArray.length() > 0)
                    {
                        block.mBuyerInfo = JSONUtility.findJSONObjectByValue(buyersInfosList, "id", buyerArray.optInt(0));
                    }
                }
            }
            
            // A wait-to-confirm lesson whose "pay_status" is not 2, including a missing one read
            // as -1, is relabelled T_SELF_BOUGHT_EXPIRED.
            if (block.getBlockType() == LessonBlock.T_SELF_BOUGHT_WAIT_TO_CONFIRM && lessonJsonObject.optInt("pay_status", -1) != 2)
            {
                block.mBlockType = LessonBlock.T_SELF_BOUGHT_EXPIRED;
            }
            
            ret.add(block);
        }
        return ret;
    }

    /**
     * True when the given time is later than the current time; Locale.CHINA sets the calendar
     * locale, and after compares instants.
     */
    public static boolean isTimeExpired(Calendar checking)
    {
        return checking.after(Calendar.getInstance(Locale.CHINA));
    }
}
