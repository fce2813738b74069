/*
 * Holds the filters and sort order for a course search. Instances come only from build(), and
 * every setter returns this so calls can be chained, as reset does. Negative and null fields mean
 * unset. getCityID and getSiteIDs then fall back to the current city from DistrictManager and the
 * site ids from SiteManager. hasFilterOptionSet checks whether a category, site, time span or
 * keyword is set, and the filter on/off flag is separate, though turning it off also calls reset.
 */
package com.evlanix.valtevo.model.beans;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.adapter.CourseCategoryItem;
import com.evlanix.valtevo.model.SiteManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CourseSearchOption {
	// 查询的排序方式
	public static final byte ORDER_BY_POP = 4;
	public static final byte ORDER_BY_PRICE_DOWN = 2;
	public static final byte ORDER_BY_PRICE_UP = 5;
	public static final byte ORDER_BY_RATE = 3;
	/**
	 * Allowed values for mHitRange; it starts as HIT_RANGE_SEPECIFIED and reset returns it to
	 * that.
	 */
	public static final int HIT_RANGE_SEPECIFIED= 1;
	public static final int HIT_RANGE_UNSEPECIFIED= 2;
    CourseCategoryItem categoryItem;
	byte mSortOption = ORDER_BY_POP;
	
	/**
	 * -1 means no city chosen; getCityID then gives the current city's id instead.
	 */
	int mCityID = -1;
	int mCategory0 = -1;
	int mCategory1 = -1;
	int mCategory2 = -1;
	String mCourseName = "";
	Calendar mStartTime = null;
	Calendar mEndTime = null;
	String mKeyword = "";
	String mTitle = "";
	List<SiteInformation> mSelectedSiteInfos = new ArrayList<SiteInformation>();
	/**
	 * null means no site filter, and getSiteIDs then returns the ids from SiteManager.
	 */
	Integer[] mSiteIDs = null;
	TimeSpan[] mTimeSpans = null;
	boolean mNoTeacherDup = true;
	boolean mIsFilterOn = false;
	LatLng mLatLng = null;
	int mHitRange = HIT_RANGE_SEPECIFIED;
	int mCourseTemplateId = 0;
	int mWithScheduleInfos = 0;
	
	private CourseSearchOption(){
	}
	public static CourseSearchOption build(){
		return new CourseSearchOption();
	}
	/**
	 * Restores defaults for the fields listed here; mIsFilterOn, mWithScheduleInfos and the time
	 * fields are left as they are.
	 */
	public void reset(){
        setCategoryItem(null).
		setCourseName("").
		setCityID(-1).
		setKeyword("").
		setTimeSpan(null).
		setSortOption(ORDER_BY_POP).
		setSelectedSite(null).
		setTitle("").
        setNoTeacherDup(true).
        setCourseTemplateId(0).
        setHitRange(HIT_RANGE_SEPECIFIED).
        setLatLng(null);
	}
	
	public CourseSearchOption setKeyword(String keyword){
		mKeyword = keyword;
		return this;
	}
	
	public CourseSearchOption setTitle(String title){
		mTitle = title;
		return this;
	}
	
	public CourseSearchOption setSortOption(byte sortOption){
		mSortOption = sortOption;
		return this;
	}

	public CourseSearchOption setCityID(int cityID) {
		mCityID = cityID;
		return this;
	}
	/**
	 * Sets the first category from the item's parent id and the second from its id, and always
	 * clears the third. For example, an item with parent 3 and id 12 gives 3, 12, -1; null gives
	 * -1 for all three.
	 */
	public CourseSearchOption setCategoryItem(CourseCategoryItem categoryItem){
		this.categoryItem = categoryItem;
		if(categoryItem!=null){
			setCategory0(categoryItem.getParentId());
			setCategory1(categoryItem.getId());
			setCategory2(-1);
		}
		else{
			setCategory0(-1);
			setCategory1(-1);
			setCategory2(-1);
		}
		return this;
	}
	public CourseSearchOption setCategory0(int category0) {
		mCategory0 = category0;
		return this;
	}

	public CourseSearchOption setCategory1(int category1) {
		mCategory1 = category1;
		return this;
	}

	public CourseSearchOption setCategory2(int category2) {
		mCategory2 = category2;
		return this;
	}

	public CourseSearchOption setTimeSpan(TimeSpan[] timeSpans) {
		mTimeSpans  = timeSpans;
		return this;
	}
	public CourseSearchOption setCourseName(String courseName) {
		mCourseName = courseName;
		return this;
	}
	/**
	 * Keeps the site list and the id array in step. One site with id 7 gives a one-element list
	 * and {7}; null empties the list and sets ids to null.
	 */
	public CourseSearchOption setSelectedSite(SiteInformation selectedSite) {
		mSelectedSiteInfos.clear();
		if(selectedSite!=null)mSelectedSiteInfos.add(selectedSite);
		setSiteIDs(selectedSite == null ? null : new Integer[]{selectedSite.getId()});
		return this;
	}
	
	/**
	 * Two sites with ids 7 and 9 give {7, 9}. Both null and an empty list give null ids, so
	 * getSiteIDs falls back to SiteManager.
	 */
	public CourseSearchOption setSelectedSites(List<SiteInformation> selectedSites){
		mSelectedSiteInfos.clear();
		if(selectedSites!=null)mSelectedSiteInfos.addAll(selectedSites);
		Integer[] selectedSiteIds = null;
		if(selectedSites != null && selectedSites.size() > 0) {
			selectedSiteIds = new Integer[selectedSites.size()];
			for(int i = 0; i < selectedSites.size(); i++) {
				selectedSiteIds[i] = selectedSites.get(i).getId();
			}
		}
		setSiteIDs(selectedSiteIds);
		return this;
	}
	
	public CourseSearchOption setNoTeacherDup(boolean noTeacherDup) {
		mNoTeacherDup = noTeacherDup;
		return this;
	}
	
	public CourseSearchOption setSiteIDs(Integer[] siteIDs) {
		mSiteIDs = siteIDs;
		return this;
	}

	public LatLng getLatLng(){
		return mLatLng;
	}
	
	public CourseSearchOption setLatLng(LatLng mLatLng) {
		this.mLatLng = mLatLng;
		return this;
	}

	public int getHitRange() {
		return mHitRange;
	}
	public CourseSearchOption setHitRange(int hitRange) {
		this.mHitRange = hitRange;
		return this;
	}
	public int getCourseTemplateId() {
		return mCourseTemplateId;
	}
	public CourseSearchOption setCourseTemplateId(int courseTemplateId) {
		this.mCourseTemplateId = courseTemplateId;
		return this;
	}
	
	public CourseSearchOption setWithScheduleInfos(int withScheduleInfos) {
		this.mWithScheduleInfos = withScheduleInfos;
		return this;
	}
	
	public String getKeyword() {
		return mKeyword;
	}
	public String getTitle(){
		return mTitle;
	}
	public byte getSortOption() {
		return mSortOption;
	}
	public int getCityID() {
		// Any negative id, not only -1, is treated as unset.
		return mCityID < 0 ? DistrictManager.sTheOne.getCurrentCity().getId() : mCityID;
	}
	public int getCategory0() {
		return mCategory0;
	}
	public int getCategory1() {
		return mCategory1;
	}
	public int getCategory2() {
		return mCategory2;
	}
	public Calendar getSpareTime() {
		return mStartTime;
	}
	public String getCourseName() {
		return mCourseName;
	}
	public Integer[] getSiteIDs() {
		return mSiteIDs == null ? SiteManager.sTheOne.getIDs() : mSiteIDs;
	}
	
	public CourseCategoryItem getCategoryItem(){
		return categoryItem;
	}
	public SiteInformation getFirstSelectedSite() {
		return mSelectedSiteInfos == null || mSelectedSiteInfos.size() == 0 ? null : mSelectedSiteInfos.get(0);
	}
	
	public List<SiteInformation> getSelectedSites() {
		return mSelectedSiteInfos;
	}
	public TimeSpan[] getTimeSpans() {
		return mTimeSpans;
	}
	public boolean isNoTeacherDup() {
		// Derived from hasFilterOptionSet rather than from mNoTeacherDup: it is true only when no
		// category, site, time span or keyword is set.
		return !hasFilterOptionSet();
	}
	
	public boolean isFilterOn(){
		return mIsFilterOn;
	}
	
	public void setFilterOn(){
		mIsFilterOn = true;
	}
	
	/**
	 * Clears the flag and then resets every chained filter field, so turning filtering off also
	 * removes the chosen options.
	 */
	public void setFilterOff(){
		mIsFilterOn = false;
		reset();
	}
	
	public boolean hasFilterOptionSet(){
		// Only these four options count; the sort order, city, course name and template id do not.
		return getCategoryItem()!=null || getFirstSelectedSite()!=null || getTimeSpans()!=null || !TextUtils.isEmpty(getKeyword());
	}
	
	public boolean withScheduleInfo(){
		// Only the value 1 counts as true; setWithScheduleInfos stores any integer.
		return mWithScheduleInfos == 1;
	}
	
	
	@Override
	public String toString(){
		return "[mSortOption:"+mSortOption+",mCityID:"+mCityID+",mCategory0:"+mCategory0+",mCategory1:"+mCategory1+",mCategory2:"+mCategory2+
				",mCourseName:"+mCourseName+",mKeyword:"+mKeyword+",categoryItem:"+(categoryItem==null?"null":(""+categoryItem))
				+",mStartTime:"+(mStartTime==null?"null":(""+mStartTime))+",mEndTime:"+(mEndTime==null?"null":(""+mEndTime))
				+",mSiteIDs:"+(mSiteIDs==null?"null":(""+mSiteIDs))
				+",mTimeSpans:"+(mTimeSpans==null?"null":(""+mTimeSpans))
				+",mWithScheduleInfos:"+(mWithScheduleInfos)
				+"]";
	}
}
