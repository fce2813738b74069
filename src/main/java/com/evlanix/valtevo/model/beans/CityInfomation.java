/*
 * Wraps a city's JSON object and reads its id, name and English name on demand. One static
 * RetrieveInfoTask, shared by all callers, fetches the enabled-city list: makeRequestInfo points
 * it at SiteRequest's "getEnabledCities", and parseResult turns the returned JSON array into
 * CityInfomation objects. The sync and async entry points, and the clear method, all pass null
 * params to that one task.
 */
package com.evlanix.valtevo.model.beans;

import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.SiteRequest;
import com.evlanix.valtevo.task.RetrieveInfoTask;
import com.evlanix.net.JSONUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开通城市信息
 * id	城市唯一标识
 * name	城市名
 * en_name 城市英文名
 */
public class CityInfomation {
	protected static final JSONObject EMPTY_JSON_OBJECT = new JSONObject();
	/**
	 * parseResult expects a JSONArray; if the cast or a conversion throws, the exception is
	 * dropped and the cities built so far, possibly none, are returned instead.
	 */
	protected static RetrieveInfoTask<List<CityInfomation>> task = new RetrieveInfoTask<List<CityInfomation>>() {

		@Override
		protected List<CityInfomation> parseResult(Object resultMessage) {
			List<CityInfomation> cityInfs = new ArrayList<CityInfomation>();
			try{
				List<JSONObject> resultList = JSONUtility.toArrayList((JSONArray)resultMessage);			
				for (JSONObject jsonObject : resultList)cityInfs.add(new CityInfomation(jsonObject));
			}catch(Exception e){}
			return cityInfs;
		}

		@Override
		protected RequestInfo makeRequestInfo(Object[] params) {
			RequestInfo info = new RequestInfo();
			info.mLoader = SiteRequest.class;
			info.mLoadFunName = "getEnabledCities";
			info.mParams = params;
			return info;
		}
		
	};
	protected JSONObject cityInfObject;
	public CityInfomation(JSONObject cityInfObject) {
		this.cityInfObject = cityInfObject;
	}
	public JSONObject getCityInfoJsonObject(){
		// Gives a shared empty object instead of null, so callers can read keys without a null
		// check.
		return cityInfObject == null ? EMPTY_JSON_OBJECT : cityInfObject;
	}
	public int getCityId(){
		// A missing "id" gives -1; name and English name give "" when missing.
		return cityInfObject.optInt("id", -1);
	}
	public String getCityName(){
		return cityInfObject.optString("name", "");
	}
	public String getCityEnName(){
		return cityInfObject.optString("en_name", "");
	}
	// Static Methods
	// Get enabled city information
	public static List<CityInfomation> getEnabledCityInfomationsSync(){
		return getEnabledCityInfomationsSync(false);
	}
	public static List<CityInfomation> getEnabledCityInfomationsSync(boolean showProgressBar){
		return task.getInfoSync(null, showProgressBar);
	}
	public static void getEnabledCityInfomationsAsync(RetrieveInfoTask.OnRetrieveFinishedListener<List<CityInfomation>> callback){
		task.getInfoAsync(null, callback, false);
	}
	public static void getEnabledCityInfomationsAsync(RetrieveInfoTask.OnRetrieveFinishedListener<List<CityInfomation>> callback, boolean showProgressBar){
		task.getInfoAsync(null, callback, showProgressBar);
	}
	public static void clearEnabledCityInfomations(){
		// Passes the same null params the getters use, so it acts on the city-list request.
		task.clear(null);
	}
}
