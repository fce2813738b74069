/*
 * Holds one scrolling home-page banner parsed from a JSON object: image, link, title, a type tag,
 * a testing flag and, for promotion banners, a PromotionInfo. JSONOArray2BannerInfor maps each
 * element of a JSON array through JSONObject2BannerInfor. That method fills the plain fields
 * first, because the PromotionInfo is built from the already-parsed uri and title. The out-of-date
 * flag is never read from JSON and changes only through setOutOfDate.
 */
package com.evlanix.valtevo.model.beans;

import android.text.TextUtils;

import com.evlanix.net.JSONResultObject;
import com.evlanix.net.JSONUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页滚动大图的数据对象
 */
public class BannerInfor implements Comparable<BannerInfor>{
	String mImageUriString;
	String mUriString;
	String mTitle;
	/**
	 * Starts false and is not set by the JSON parser, yet compareTo compares it, so two banners
	 * parsed from identical JSON differ once one is marked out of date.
	 */
	boolean mIsOutOfDate = false;
	boolean mIsTesting = false;
	BannerType mType;
	
	// 如果该banner是促销按钮，promotionInfo存储关于这个促销的信息
	PromotionInfo promotionInfo;
	
	public static enum BannerType{
		NONE("NONE"),
		VIDEO("VIDEO"),
		URL("URL"),
		PROMOTION("PROMOTION");
		
		private String type;
		private BannerType(String type){
			this.type = type;
		}
		/**
		 * Matches case-insensitively, so "video" gives VIDEO; null, empty or unknown text such as
		 * "AUDIO" all give NONE rather than throwing.
		 */
		public static BannerType asType(String type){
			return TextUtils.isEmpty(type)?NONE:
				"VIDEO".equalsIgnoreCase(type)?VIDEO:
				"URL".equalsIgnoreCase(type)?URL:
				"PROMOTION".equalsIgnoreCase(type)?PROMOTION:NONE;
		}
		public String toString(){
			return type;
		}
	}

	public static List<BannerInfor> JSONOArray2BannerInfor(JSONArray jsonArray){
		List<BannerInfor> result = new ArrayList<BannerInfor>();
		// A null or empty array yields an empty, non-null list, so callers can iterate without a
		// null check.
		if(jsonArray == null || jsonArray.length() == 0) return result;
		int CNT = jsonArray.length();
		for (int i = 0; i < CNT; i++) {
			result.add(JSONObject2BannerInfor(jsonArray.optJSONObject(i)));
		}
		return result;
	}
	
	public static BannerInfor JSONObject2BannerInfor(JSONObject jsonOBJ){
		BannerInfor bannerInfor = new BannerInfor();
		bannerInfor.mImageUriString = jsonOBJ.optString("img");
		bannerInfor.mType = BannerType.asType(jsonOBJ.optString("type"));
		bannerInfor.mTitle = jsonOBJ.optString("title");
		bannerInfor.mUriString = jsonOBJ.optString("uri");
		// Only the integer 1 marks a testing banner; any other value, or a missing key (default
		// 0), leaves it false.
		bannerInfor.mIsTesting = JSONResultObject.getIntRecursive(jsonOBJ, "is_testing", 0) == 1;
		// Promotion data is parsed only after mUriString and mTitle are set, because the
		// PromotionInfo constructor reads them through the getters; other banner types keep
		// promotionInfo null.
		if(bannerInfor.mType == BannerType.PROMOTION){
			List<Integer> pmIds = JSONUtility.toIntegers(jsonOBJ.optJSONArray("pm_ids"));
			int [] ids =new int[pmIds.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = pmIds.get(i);
			}
			
			bannerInfor.promotionInfo = new PromotionInfo(ids, bannerInfor.getUriString(), bannerInfor.getTitle());
			bannerInfor.promotionInfo.setPmShareTitle(jsonOBJ.optString("pm_title"));
			bannerInfor.promotionInfo.setPmShareUrl(jsonOBJ.optString("pm_url"));
			bannerInfor.promotionInfo.setPmShareImageUrl(jsonOBJ.optString("pm_img"));
		}
		return bannerInfor;	
	}
	
	public String getImageUriString(){
		return mImageUriString;
	}
	public void setImageUriString(String uriString){
		mImageUriString = uriString;
	}
	public BannerType getType(){
		return mType;
	}
	public void setType(BannerType type){
		mType = type;
	}
	public String getUriString(){
		return mUriString;
	}
	public void setUriString(String uriString){
		mUriString = uriString;
	}
	public boolean isOutOfDate(){
		return mIsOutOfDate;
	}
	public void setOutOfDate(boolean isOutOfDate){
		mIsOutOfDate = isOutOfDate;
	}
	public boolean isTesting(){
		return mIsTesting;
	}

	/**
	 * Acts as an equality test, not an ordering: it returns 0 only when image, uri, type, title
	 * and out-of-date flag all match, and 1 otherwise in either direction.
	 */
	@Override
	public int compareTo(BannerInfor another) {
		return (mImageUriString.equals(another.getImageUriString()) && 
				mUriString.equals(another.getUriString()) &&
				mType.equals(another.getType()) &&
				mTitle.equals(another.getTitle()) &&
				mIsOutOfDate == another.isOutOfDate()) ? 0 : 1;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public PromotionInfo getPromotionInfo(){
		return promotionInfo;
	}
}
