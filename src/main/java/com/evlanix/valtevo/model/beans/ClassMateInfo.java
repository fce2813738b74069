/*
 * Pairs a buyer's UserInfo with a CourseInfo and an invited flag that starts false until
 * setHasInvited changes it.
 */
package com.evlanix.valtevo.model.beans;

public class ClassMateInfo {
	UserInfo buyerInfo;
	CourseInfo courseInfo;
	boolean hasInvited = false;
	public UserInfo getBuyerInfo() {
		return buyerInfo;
	}
	public void setBuyerInfo(UserInfo buyerInfo) {
		this.buyerInfo = buyerInfo;
	}
	public CourseInfo getCourseInfo() {
		return courseInfo;
	}
	public void setCourseInfo(CourseInfo courseInfo) {
		this.courseInfo = courseInfo;
	}
	public boolean hasInvited(){
		return hasInvited;
	}
	public void setHasInvited(boolean hasInvited){
		this.hasInvited = hasInvited;
	}
	
}
