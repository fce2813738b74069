/*
 * Mutable set of course search criteria: keyword, title, sort order, city, three category levels,
 * spare time, course name and site IDs. Instances come only from build(). Every setter except
 * setSiteIDs returns the same instance, so calls can be chained. The fields are package-private,
 * so classes in this package can read them directly.
 */
package com.evlanix.valtevo.view;

import java.util.Calendar;

public class CourseFilterOption {
	/**
	 * A newly built option has mSortOption 0, which matches none of these constants.
	 */
	public static final byte ORDER_BY_PRICE_DOWN = 2;
	public static final byte ORDER_BY_RATE = 3;
	public static final byte ORDER_BY_POP = 4;
	public static final byte ORDER_BY_PRICE_UP = 5;

	String mKeyword;
	String mTitle;
	byte mSortOption;
	int mCityID;
	int mCategory0;
	int mCategory1;
	int mCategory2;
	/**
	 * Stored by reference, so later changes the caller makes to this Calendar also show up here.
	 */
	Calendar mSpareTime;
	String mCourseName;
	/**
	 * The array is stored by reference and not copied.
	 */
	Integer[] mSiteIDs;

	private CourseFilterOption() {

	}

	/**
	 * The constructor is private, so this is the only way to get an instance; every field starts
	 * at its default (null or 0).
	 */
	public static CourseFilterOption build() {
		CourseFilterOption option = new CourseFilterOption();
		return option;
	}

	public String getKeyword() {
		return mKeyword;
	}

	public CourseFilterOption setKeyword(String mKeyword) {
		this.mKeyword = mKeyword;
		return this;
	}

	public String getTitle() {
		return mTitle;
	}

	public CourseFilterOption setTitle(String mTitle) {
		this.mTitle = mTitle;
		return this;
	}

	public byte getSortOption() {
		return mSortOption;
	}

	public CourseFilterOption setSortOption(byte mSortOption) {
		this.mSortOption = mSortOption;
		return this;
	}

	public int getCityID() {
		return mCityID;
	}

	public CourseFilterOption setCityID(int mCityID) {
		this.mCityID = mCityID;
		return this;
	}

	public int getCategory0() {
		return mCategory0;
	}

	public CourseFilterOption setCategory0(int mCategory0) {
		this.mCategory0 = mCategory0;
		return this;
	}

	public int getCategory1() {
		return mCategory1;
	}

	public CourseFilterOption setCategory1(int mCategory1) {
		this.mCategory1 = mCategory1;
		return this;
	}

	public int getCategory2() {
		return mCategory2;
	}

	public CourseFilterOption setCategory2(int mCategory2) {
		this.mCategory2 = mCategory2;
		return this;
	}

	public Calendar getSpareTime() {
		return mSpareTime;
	}

	public CourseFilterOption setSpareTime(Calendar mSpareTime) {
		this.mSpareTime = mSpareTime;
		return this;
	}

	public String getCourseName() {
		return mCourseName;
	}
	
	public CourseFilterOption setCourseName(String courseName)
	{
		mCourseName = courseName;
		return this;
	}

	public Integer[] getSiteIDs() {
		return mSiteIDs;
	}

	/**
	 * Returns void, so this call cannot sit inside a setter chain and has to be a separate
	 * statement.
	 */
	public void setSiteIDs(Integer[] siteIDs) {
		this.mSiteIDs = siteIDs;
	}

}
