/*
 * Wraps one LessonBlock for a schedule row and derives display checks from it, covering start
 * time, seat limit, student side, sign-in window and confirm/refund state. The avatar-expanded
 * flag and avatar index are kept in two static sparse arrays keyed by order id. That state is
 * shared by every model with the same order id and survives rebuilding the models. The arrays are
 * created on first write and dropped by clearState, and reads before that give false and 0. A
 * block must be set first, because every getter dereferences it.
 */
package com.evlanix.valtevo.model;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.evlanix.valtevo.model.beans.LessonBlock;
import com.evlanix.net.Utility;

import java.util.Calendar;

public class LessonScheduleModel {
	private LessonBlock lessonBlock;
	private static SparseBooleanArray expandedArray = null;  // orderId -> state
	private static SparseIntArray currentIndexArray = null;
	
	public boolean isAvatarExpanded() {
		return expandedArray != null? expandedArray.get(lessonBlock.getOrderId(), false) : false;
	}
	public void setAvatarExpanded(boolean avatarExpanded) {
		if (expandedArray == null) {
			expandedArray = new SparseBooleanArray();
		}
		expandedArray.put(lessonBlock.getOrderId(), avatarExpanded);
	}
	public int getCurrentAvatarIndex() {
		return currentIndexArray != null? currentIndexArray.get(lessonBlock.getOrderId(), 0) : 0;
	}
	public void setCurrentAvatarIndex(int currentAvatarIndex) {
		if (currentIndexArray == null) {
			currentIndexArray = new SparseIntArray();
		}
		currentIndexArray.put(lessonBlock.getOrderId(), currentAvatarIndex);
	}
	public LessonBlock getLessonBlock() {
		return lessonBlock;
	}
	public void setLessonBlock(LessonBlock lessonBlock) {
		this.lessonBlock = lessonBlock;
	}
	public String getLessonStartHourMinute() {
		return Utility.getHourMinueString(lessonBlock.getStartTime());
	}

	public int getMaxSellCount() {
		return lessonBlock.getLessonScheduleInfo().optInt("max_sell_count",0);
	}

	/**
	 * 是不是作为学生一方
	 * @return
	 */
	public boolean isStudent() {
		// A missing teacher id reads as -1 before it goes to AccountRequest.isMe.
		return !AccountRequest.isMe(lessonBlock.getTeacherInfo().optInt("id",-1));
	}


	/**
	 * should display check-sign-in button
	 * @return
	 */
	public boolean canSignIn() {
		// True from 20 minutes (20*60*1000 ms) before the start until the end. Example: for a
		// lesson at 10:00 to 11:00, the result is true at 9:45, false at 9:30, and false at 11:05.
		Calendar current = Calendar.getInstance();
		if (current.before(lessonBlock.getEndTime())) {
			return current.after(lessonBlock.getStartTime()) ||
					lessonBlock.getStartTime().getTimeInMillis() - current.getTimeInMillis() <= 20 * 60 * 1000;
		}
		return false;
	}

	public boolean hasSignIn() {
		return this.lessonBlock.getAttendStatus() == 0
				|| this.lessonBlock.getAttendStatus() == 1;
	}
	
	
	/**
	 * just for student confirm or refund
	 * @return
	 */
	public boolean canConfirmOrRefund() {
		return lessonBlock.getPayStatus() == 2 && lessonBlock.getConfirmStatus() == 1;
	}

	public static LessonScheduleModel fromLessonBlock(LessonBlock block) {
		LessonScheduleModel lessonScheduleModel = new LessonScheduleModel();
		lessonScheduleModel.setLessonBlock(block);
		return lessonScheduleModel;
	}

	public static void clearState() {
		if (expandedArray != null) {
			expandedArray.clear();
		}
		if (currentIndexArray != null) {
			currentIndexArray.clear();
		}
		expandedArray = null;
		currentIndexArray = null;
	}
}
