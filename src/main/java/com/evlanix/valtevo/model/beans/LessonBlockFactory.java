/*
 * Builds LessonBlock time slots for a course schedule, and separately the list of lessons the
 * current user has booked or sold. parseFromJSONObject reads several server arrays in a fixed
 * order and turns each entry into a block through parseLessonBlock. Later passes replace a block
 * that indexOf finds equal, so ordered lessons override bought ones, and bought lessons override
 * sale, busy and off slots. parseLessonsFromJSONObject instead picks each block's type from
 * whether the current account is the lesson's seller. It then attaches course, site, teacher and
 * buyer data from lookup tables in the same response.
 */
package com.evlanix.valtevo.model.beans;

import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.JSONUtility;
import com.evlanix.net.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonBlockFactory {
	
	/**
	 * Returns true when the given time is later than the current time in a China-locale calendar;
	 * this file uses it on a lesson's start time.
	 */
	public static boolean isTimeExpired(Calendar checking) {
		return checking.after( Calendar.getInstance(Locale.CHINA) );
	}
	
	public static ArrayList<LessonBlock> parseFromJSONObject(JSONObject jsonObj,
			JSONObject courseInfo,
			JSONObject teacherInfo,
			int currentSelectedSiteId) {
		// Compared later with each bought or ordered block's course id, to tell this course's
		// lessons from other courses' lessons.
		int currentCourseId	= courseInfo.optInt("id");
		ArrayList<LessonBlock> ret = new ArrayList<LessonBlock>();
		
		JSONArray sellerOffTime = (JSONArray) JSONResultObject.getRecursive(jsonObj,"seller_off_time");//老师的休息时间
		JSONArray sellerBusyLessons = (JSONArray) JSONResultObject.getRecursive(jsonObj,"seller_busy_time");//老师的忙(上课)时间
		JSONArray selfOrderedLessons = (JSONArray) JSONResultObject.getRecursive(jsonObj,"ordered_lessons");//自己未支付的上课时间
		JSONArray selfBoughtLessons = (JSONArray) JSONResultObject.getRecursive(jsonObj,"bought_lessons");//自己买的上课时间
		JSONArray selfSaleLessons = (JSONArray) JSONResultObject.getRecursive(jsonObj,"lessons_for_sale");//自己出售的时间
		JSONArray soldLessons = (JSONArray) JSONResultObject.getRecursive(jsonObj,"lessons_to_buy");//出售中的时间
		
		LessonBlock block;
		int i;
		// Teacher off and busy slots go in first without merging, so the later passes can find and
		// replace them by equality.
		for(i = 0; i<sellerOffTime.length(); i++) {
			ret.add(parseLessonBlock(sellerOffTime.optJSONObject(i),LessonBlock.T_SELLER_OFF));
		}
		for(i = 0; i<sellerBusyLessons.length(); i++) {
			ret.add(parseLessonBlock(sellerBusyLessons.optJSONObject(i),LessonBlock.T_SELLER_BUSY));
		}

		// When the viewing account is the course's teacher, every on-sale slot is shown as the
		// teacher's own sale and replaces an equal block already in the list; the bought and
		// ordered passes below still run.
		if(teacherInfo != null && AccountRequest.isMe(teacherInfo.optInt("id"))) {
			for(i = 0; i<soldLessons.length(); i++) {
				block = parseLessonBlock(soldLessons.optJSONObject(i),LessonBlock.T_SELF_SALE);
				//老师看，老师有售出状态，忽略我的购买状态
				int findIndex = ret.indexOf(block);
				if(findIndex >= 0) {
					ret.set(findIndex, block);
				}
				else {
					ret.add(block);	
				}
			}			
		}
		else {
			// A missing cur_sale_info_id becomes 0, while a lesson without course_sale_info_id
			// gets -1 and so can never match it.
			int curCourseCurSaleInfoId = JSONResultObject.getIntRecursive(courseInfo, "cur_sale_info_id", 0);
			for(i = 0; i<soldLessons.length(); i++) {
				JSONObject soldLessonJsonObject         = soldLessons.optJSONObject(i);
				int        soldCount                    = JSONResultObject.getIntRecursive(soldLessonJsonObject,"sold_count", 0);
				int        maxSellCount                 = JSONResultObject.getIntRecursive(soldLessonJsonObject,"max_sell_count", 0);
				int        lessonSiteId                 = JSONResultObject.getIntRecursive(soldLessonJsonObject,"site_id", -1);
				int        lessonCourseSaleInfoId       = JSONResultObject.getIntRecursive(soldLessonJsonObject, "course_sale_info_id",-1);
				int        status                       = JSONResultObject.getIntRecursive(soldLessonJsonObject,"status",0); //(2)状态为可约
				
				// An absent or unparseable start_time leaves this null, which later rules out
				// joining.
				Calendar lessonStartTime = null;
				try {
					String lessonStartTimeString = JSONResultObject.getStringRecursive(soldLessonJsonObject, "start_time", "");
					lessonStartTime = Utility.parseTimeFromServerFormat(lessonStartTimeString);
				}
				catch (Exception e) {
					lessonStartTime = null;
				}
				
				//可参加的拼团
				boolean canJoin = true;
				
				// A negative selected site id applies no site filter; otherwise the lesson's site
				// must equal it.
				if(currentSelectedSiteId < 0) {
					canJoin &= true;
				}
				else {
					canJoin &= (currentSelectedSiteId == lessonSiteId);//站点不同条件不成立
				}
				
				canJoin &= (lessonCourseSaleInfoId < 0) ? false : (lessonCourseSaleInfoId == curCourseCurSaleInfoId); //课程收费方案不同条件不成立
				// Only a partly filled group passes: max 4 with 2 sold passes, while max 1, 0
				// sold, or 4 of 4 sold fails.
				canJoin &= ( (maxSellCount > 1) && (soldCount > 0) && (maxSellCount > soldCount) ); //不是拼团条件不成立
				// Joining also needs a start time that is still in the future and a status of 2.
				canJoin &= (lessonStartTime == null) ? false : Calendar.getInstance(Locale.CHINA).before(lessonStartTime); //过期条件不成立
				canJoin &= (status == 2); //不是可约条件不成立
				
				// Every rule was ANDed into canJoin, so a single failing rule makes the slot a
				// plain sold lesson.
				block = parseLessonBlock(soldLessons.optJSONObject(i),
						canJoin ? LessonBlock.T_LESSON_TO_JOIN : LessonBlock.T_SOLD_LESSON);
				// The counts are stored on the block so the bought pass can copy them onto a
				// matching purchase.
				block.setSoldCount(soldCount);
				block.setMaxSellCount(maxSellCount);
				
				int findIndex = ret.indexOf(block);
				if(findIndex >= 0) {
					ret.set(findIndex, block) ;
				}
				else {
					ret.add(block);	
				}			
			}

			// Slots this user has put up for sale override equal blocks as T_SELF_SALE_OTHER; this
			// pass only runs when the viewer is not the teacher.
			for(i = 0; i<selfSaleLessons.length(); i++) {
				block = parseLessonBlock(selfSaleLessons.optJSONObject(i),LessonBlock.T_SELF_SALE_OTHER);
				int findIndex = ret.indexOf(block);
				if(findIndex >= 0) {
					ret.set(findIndex, block);
				}
				else {
					ret.add(block);	
				}			
			}
		}
		
		for(i = 0; i<selfBoughtLessons.length(); i++) {
			block = parseLessonBlock(selfBoughtLessons.optJSONObject(i),LessonBlock.T_SELF_BOUGHT);
			// Any joinable group slot that overlaps a lesson this user bought is downgraded to
			// T_SOLD_LESSON, so the user is not offered a group at a time already taken.
			for(LessonBlock lBlock : ret) {
				if(lBlock.getBlockType() == LessonBlock.T_LESSON_TO_JOIN && lBlock.isIntersected(block, 0)) {
					lBlock.setBlockType(LessonBlock.T_SOLD_LESSON);
				}
			}

			int findIndex = ret.indexOf(block);
			if(findIndex >= 0) {
				LessonBlock b = ret.get(findIndex);
				// If the matched block carries group counts and the purchase lacks either one, the
				// purchase takes the group's counts before it replaces the block.
				if(b.getMaxSellCount() > 0 && b.getSoldCount() > 0 && (block.getMaxSellCount() <= 0 || block.getSoldCount() <=0) ) {
					//如果自己是从拼团购买，则以拼团信息为准
					block.setMaxSellCount(b.getMaxSellCount());
					block.setSoldCount(b.getSoldCount());
				}

				if(block.getCourseId() != currentCourseId){
					//如果自己购买的课不是当前显示的课(已购买的课，是不可点击的)
					block.setBlockType(LessonBlock.T_SELF_BOUGHT_OTHER);
				}

				ret.set(findIndex, block);
			}
			else {
				// A purchase with no matching slot is always marked as another course's lesson,
				// whatever its course id.
				block.setBlockType(LessonBlock.T_SELF_BOUGHT_OTHER);
				ret.add(block);	
			}
		}

		// Ordered lessons run last, so they win over any bought, sale or busy block they equal;
		// the same overlap downgrade and course-id check apply.
		for(i = 0; i<selfOrderedLessons.length(); i++) {
			block = parseLessonBlock(selfOrderedLessons.optJSONObject(i),LessonBlock.T_SELF_ORDERED);
			for(LessonBlock lBlock : ret) {
					if(lBlock.getBlockType() == LessonBlock.T_LESSON_TO_JOIN && lBlock.isIntersected(block, 0)) {
						lBlock.setBlockType(LessonBlock.T_SOLD_LESSON);
					}
			}

			int findIndex = ret.indexOf(block);
			if(findIndex >= 0) {
				if(block.getCourseId() != currentCourseId) block.setBlockType(LessonBlock.T_SELF_ORDERED_OTHER);
				ret.set(findIndex, block);
			}
			else {
				block.setBlockType(LessonBlock.T_SELF_ORDERED_OTHER);
				ret.add(block);
			}			
		}
				
		return ret;
	}
	
	public static LessonBlock parseLessonBlock(JSONObject obj,int status) {
		// start_time falls back to begin_time, and the result may be null; site and course ids
		// default to 0.
		Calendar startTime = JSONResultObject.getTimeRecursive(obj,"start_time",JSONResultObject.getTimeRecursive(obj,"begin_time",null));
		Calendar endTime   = JSONResultObject.getTimeRecursive(obj,"end_time",null);
		int      siteId    = JSONResultObject.getIntRecursive(obj,"site_id",0);
		
		LessonBlock block = new LessonBlock(startTime,endTime,siteId);
		block.setBlockType(status);
		block.setIconTextType(LessonBlock.IconTextType.NORMAL);
		block.setCourseId(JSONResultObject.getIntRecursive(obj, "course_id",0));
		block.mOrderId = JSONResultObject.getIntRecursive(obj,"pay_order_id",0);
		// The lesson id prefers course_lesson_id, then falls back to the entry's own id, then to
		// 0.
		block.mLessonId = JSONResultObject.getIntRecursive(obj,"course_lesson_id",JSONResultObject.getIntRecursive(obj,"id",0));
		return block;
	}
	
	public static ArrayList<LessonBlock> parseLessonsFromJSONObject(JSONObject jsonObj)
	{
		ArrayList<LessonBlock> ret = new ArrayList<LessonBlock>();
		JSONArray lessonSchedules = (JSONArray) JSONResultObject.getRecursive(jsonObj,"lesson_schedules");
		// The lookup tables are read only when at least one schedule exists; with none, an empty
		// list is returned.
		if ( lessonSchedules.length() >= 1 ) {
			JSONObject  courses              = (JSONObject)JSONResultObject.getRecursive(jsonObj,"courses");
			JSONArray   sellerInfos          = (JSONArray) JSONResultObject.getRecursive(jsonObj,"seller_infos");
			JSONObject  buyerInfosObj        = (JSONObject)JSONResultObject.getRecursive(jsonObj,"buyer_infos");
			JSONObject  buyer_ids_in_lessons         = buyerInfosObj.optJSONObject("buyer_ids_in_lessons");
			JSONArray   buyersInfosList               = (JSONArray) JSONResultObject.getRecursive(buyerInfosObj,"buyer_infos");
			JSONArray   siteInfos            = (JSONArray) JSONResultObject.getRecursive(jsonObj,"site_infos");

			for(int i = 0; i < lessonSchedules.length(); i++)
			{
				JSONObject lessonJsonObject         = lessonSchedules.optJSONObject(i);
				LessonBlock block = parseLessonBlock(lessonJsonObject,LessonBlock.T_LESSON);
				block.setAttendStatus(JSONResultObject.getIntRecursive(lessonJsonObject,"attend_status",-1));
				block.setLessonScheduleInfo(lessonJsonObject);
				
				// courses is keyed by the course id as a decimal string, so course 12 is looked up
				// under "12".
				JSONObject courseJsonObject = courses.optJSONObject(Integer.valueOf(block.getCourseId()).toString());
				if (courseJsonObject != null) {
					block.mBlockText = courseJsonObject.optString("name"); //课程名
					block.mCourseInfo = courseJsonObject;
				}
				
				JSONObject jsonObjectSiteInfo = JSONUtility.findJSONObjectByValue(siteInfos, "id", lessonJsonObject.optInt("site_id"));
				block.setSiteInfo(SiteInformation.fromJSONObject(jsonObjectSiteInfo));
				
				//判断是老师还是学生(我是老师，seller_id == me, 我是学生seller_id ！= me)
				int sellerId = lessonJsonObject.optInt("seller_id");
				
				// A lesson sold by someone else is this user's purchase. A start time later than
				// now gives T_SELF_BOUGHT_WAIT_TO_TAKE, otherwise T_SELF_BOUGHT_WAIT_TO_CONFIRM,
				// and the teacher is found in seller_infos.
				if ( ! AccountRequest.isMe(sellerId) ) {
					block.mBlockType = LessonBlockFactory.isTimeExpired(block.mStartTime) ? LessonBlock.T_SELF_BOUGHT_WAIT_TO_TAKE : LessonBlock.T_SELF_BOUGHT_WAIT_TO_CONFIRM;
					block.mBuyerInfo     = new UserInfo(AccountRequest.getCurrentSelfInfo());
					block.mTeacherInfo   = JSONUtility.findJSONObjectByValue(sellerInfos, "id", sellerId);
				}
				else {//老师看到的，我就是老师
					block.mBlockType = LessonBlock.T_SELF_SOLD_LESSON;
					block.mTeacherInfo = AccountRequest.getCurrentSelfInfo();					
					
					// Buyer ids are listed per lesson under the lesson id as a string. Each id is
					// resolved in buyer_infos, every buyer is added, and the first one also
					// becomes mBuyerInfo.
					if(buyer_ids_in_lessons != null) {
						JSONArray buyerArray = buyer_ids_in_lessons.optJSONArray(""+block.getLessonId());
						if(buyerArray != null && buyerArray.length() > 0) {
							for(int j=0; j<buyerArray.length(); j++) {
								UserInfo userInfo = new UserInfo(JSONUtility.findJSONObjectByValue(buyersInfosList, "id", buyerArray.optInt(j)));
								if(j==0) block.mBuyerInfo = userInfo;//取第一个
								block.addBuyerInfo(userInfo);
							}
						}
					}
				}
				
				//pay_status 不为 2 时改用另一种显示类型
				if ( block.getBlockType() == LessonBlock.T_SELF_BOUGHT_WAIT_TO_CONFIRM && lessonJsonObject.optInt("pay_status", -1) != 2 ) {
					// Only the WAIT_TO_CONFIRM case is remapped; a missing pay_status reads as -1
					// and so also triggers it.
					block.mBlockType = LessonBlock.T_SELF_BOUGHT_EXPIRED;
				}

				ret.add(block);
			}
		}
		
		return ret;
	}

}
