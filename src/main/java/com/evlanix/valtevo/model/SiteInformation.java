/*
 * Wraps one site record from JSON with typed getters for its ids, parent ids, coordinates, photo
 * flag, and address and fee text in default and English variants. Instances come only from the
 * static factories, which copy the source object by reparsing its text. getSortedIDs orders a list
 * by distance from the device's current location and returns the ids in that order. Missing keys
 * read as the optInt, optDouble and optString defaults, and a null wrapped object reads as an
 * empty one.
 */
package com.evlanix.valtevo.model;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.evlanix.android.gui.map.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteInformation implements Comparable<SiteInformation> {
	JSONObject mObject;
	
	public static final String ID_KEY = "id";
	public static final String ADDRESS_KEY = "address";
	public static final String EN_ADDRESS_KEY = "en_address";
	public static final String FEE_DESC_KEY = "fee_desc";
	public static final String EN_FEE_DESC_KEY = "en_fee_desc";
	public static final String PARENT2_ID_KEY = "parent2_id";
	public static final String PARENT1_IDA_KEY = "parent1_id";
	public static final String PARENT0_ID_KEY = "parent0_id";
	public static final String LONGITUDE_KEY = "longitude";
	public static final String LATITUDE_KEY = "latitude";
	public static final String HAS_PHOTO_KEY = "has_photo";
	public static final String FLAG_KEY = "flag";
	
	/**
	 * Private so every instance goes through fromJSONObject, which makes the copy.
	 */
	private SiteInformation(){
	}
	
	public static SiteInformation fromJSONObject(JSONObject object){
		if (object == null)
			return null;
		
		SiteInformation ret = new SiteInformation();
		try {
			// Reparsing the text gives an independent copy, so later edits to the caller's object
			// do not reach this one; if parsing throws, mObject stays null and the getters read
			// defaults.
			ret.mObject = new JSONObject(object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static List<SiteInformation> fromJSONArray(JSONArray array){
		if (array == null)
			return null;
		
		List<SiteInformation> ret = new ArrayList<SiteInformation>();
		for (int i = 0; i < array.length(); ++i){
			// Entries that are not objects give null here, and fromJSONObject turns them into null
			// list elements.
			JSONObject object = array.optJSONObject(i);
			ret.add(fromJSONObject(object));
		}
		
		return ret;
	}
	
	public static Integer[] getSortedIDs(List<SiteInformation> infos){
		if (infos == null)
			return null;
		
		// Sorts the caller's list in place, nearest first, through compareTo.
		Collections.sort(infos);
		
		Integer[] ret = new Integer[infos.size()];
		for (int i = 0; i < ret.length; ++i)
			ret[i] = infos.get(i).getId();
		
		return ret;
	}
	
	public static LatLng getCurrentLatLng(){
		// Null when the map helper has no location, and then no LatLng is built.
		BDLocation bl = Utility.getLocatoin(0L);
		LatLng curLoc = null;
		if (bl != null)
			curLoc = new LatLng(bl.getLatitude(), bl.getLongitude());
		
		return curLoc;
	}
	
	public int getId(){
		return getSiteJsonObject().optInt(ID_KEY);
	}
	
	public int getFlag(){
		return getSiteJsonObject().optInt(FLAG_KEY);
	}
	
	public int getParent2_id(){
		return getSiteJsonObject().optInt(PARENT2_ID_KEY);
	}
	
	public int getParent1_id(){
		return getSiteJsonObject().optInt(PARENT1_IDA_KEY);
	}
	
	public int getParent0_id(){
		return getSiteJsonObject().optInt(PARENT0_ID_KEY);
	}
	
	public double getLongitude(){
		return getSiteJsonObject().optDouble(LONGITUDE_KEY);
	}
	
	public double getLatitude(){
		return getSiteJsonObject().optDouble(LATITUDE_KEY);
	}
	
	public boolean isHas_photo(){
		return getSiteJsonObject().optBoolean(HAS_PHOTO_KEY);
	}

	public String getAddress(){
		return getSiteJsonObject().optString(ADDRESS_KEY);
	}
	
	public String getEnAddress(){
		return getSiteJsonObject().optString(EN_ADDRESS_KEY);
	}
	
	public String getFeeDesc(){
		return getSiteJsonObject().optString(FEE_DESC_KEY);
	}
	
	public String getEnFeeDesc(){
		return getSiteJsonObject().optString(EN_FEE_DESC_KEY);
	}
	
	public JSONObject getSiteJsonObject(){
		// An empty object stands in for a missing one, so every getter returns its default instead
		// of failing.
		return mObject == null ? new JSONObject() : mObject;
	}
	
	public LatLng getLatLng(){
		return new LatLng(getLatitude(), getLongitude());
	}
	
	public Double getDistanceFromHere(){
		LatLng  curLatLng = getCurrentLatLng();
		// With no current location the distance is 0, so all sites tie and the sort order no
		// longer reflects distance.
		return  curLatLng == null ? 0 : DistanceUtil.getDistance(curLatLng,  getLatLng());
	}
	
	public JSONObject toJsonObject(){
		// Unlike getSiteJsonObject, this returns null when no object was stored.
		return mObject;
	}
	
	@Override
	public String toString(){
		return getSiteJsonObject().toString();
	}
	
	@Override
	public int compareTo(SiteInformation another){
		// Ascending distance, e.g. a site 300 m away sorts before one 1200 m away.
		return Double.compare(this.getDistanceFromHere(), another.getDistanceFromHere());
	}
	
}
