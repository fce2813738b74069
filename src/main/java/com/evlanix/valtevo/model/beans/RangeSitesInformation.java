/*
 * Describes a circular site area, a center point and radius with parent ids, a type and a status,
 * parsed from server JSON and tested against map points through Baidu's distance utility. Three
 * static RetrieveInfoTask instances, shared by all callers, issue the save, load and delete
 * requests; each names a SiteRequest method by string and turns the reply back into objects.
 * Deletion is marked locally with a status value, and a successful delete reply yields an empty
 * placeholder object rather than the removed site.
 */
package com.evlanix.valtevo.model.beans;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.model.SiteRequest;
import com.evlanix.valtevo.task.RetrieveInfoTask;
import com.evlanix.valtevo.task.RetrieveInfoTask.OnRetrieveFinishedListener;
import com.evlanix.net.JSONResultObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RangeSitesInformation implements Serializable,Cloneable {

	/**
	 * The static getters below return these same values as literals, so the two must be kept
	 * equal.
	 */
	public static final int RAGE_SITE_TYPE_FEE = 101;
	public static final int RAGE_SITE_TYPE_FREE = 100;
	private static final long serialVersionUID = 335286713577928404L;
	
	int id;	
	int user_id;
	int parent0_id;
	int parent1_id;
	int parent2_id;	
	double latitude;	
	double longitude;	
	int radius;
	String address;
	int site_type;
	int status;
	
	/**
	 * Never set by parseJson or any setter here, and not compared by equals.
	 */
	Calendar  operationTime;

	
	public static int getRageSiteTypeFree()
	{
		return 100;
	}
	
	public static int getRageSiteTypeFee()
	{
		return 101;
	}
	
	/**
	 * A null object gives null; otherwise missing keys default to 0, 0.0 or an empty address, and
	 * operationTime stays null.
	 */
	public static RangeSitesInformation parseJson(JSONObject jsonObject)
	{
		RangeSitesInformation infomation=null;
		if(jsonObject==null)
			return infomation;
		else
		{
			infomation=new RangeSitesInformation();
			infomation.id=JSONResultObject.getIntRecursive(jsonObject, "id",0);
			infomation.user_id=JSONResultObject.getIntRecursive(jsonObject, "user_id",0);
			infomation.parent0_id=JSONResultObject.getIntRecursive(jsonObject, "parent0_id",0);
			infomation.parent1_id=JSONResultObject.getIntRecursive(jsonObject, "parent1_id",0);
			infomation.parent2_id=JSONResultObject.getIntRecursive(jsonObject, "parent2_id",0);
			infomation.latitude=JSONResultObject.getDoubleRecursive(jsonObject, "latitude",0.0);
			infomation.longitude=JSONResultObject.getDoubleRecursive(jsonObject, "longitude",0.0);
			infomation.radius=JSONResultObject.getIntRecursive(jsonObject, "radius",0);
			infomation.address=JSONResultObject.getStringRecursive(jsonObject, "address","");
			infomation.site_type=JSONResultObject.getIntRecursive(jsonObject, "site_type",0);
			infomation.status=JSONResultObject.getIntRecursive(jsonObject, "status",0);
		}
		return infomation;
	}
	
	public static List<RangeSitesInformation> parseJson(JSONArray jsonArray)
	{
		List<RangeSitesInformation> infomations=new ArrayList<RangeSitesInformation>();
		if(jsonArray!=null)
		{
			for(int i=0;i<jsonArray.length();i++)
			{
				// An array entry that is not a JSON object is added as null, so the list length
				// always matches the array length.
				infomations.add(RangeSitesInformation.parseJson(jsonArray.optJSONObject(i)));
			}
		}
		return infomations;
	}
	

	
	public int getId() {
		return id;
	}

	public int getParent0_id() {
		return parent0_id;
	}

	public int getParent1_id() {
		return parent1_id;
	}

	public int getParent2_id() {
		return parent2_id;
	}
	
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getRadius() {
		return radius;
	}

	public int getSite_type() {
		return site_type;
	}	
	
	public String getAddress() {
		return address;
	}

	public LatLng getLatLng()
	{
		return new LatLng(this.getLatitude(), this.getLongitude());
	}
	
	
	public void setId(int id) {
		this.id = id;
	}

	public void setParent0_id(int parent0_id) {
		this.parent0_id = parent0_id;
	}

	public void setParent1_id(int parent1_id) {
		this.parent1_id = parent1_id;
	}

	public void setParent2_id(int parent2_id) {
		this.parent2_id = parent2_id;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setSite_type(int site_type) {
		this.site_type = site_type;
	}

	public void setAddress(String address)
	{
		this.address=address;
	}
	
	public void setAsDelete()
	{
		// 0xFF (255) is the value isDeleted tests for; a parsed "status" of 255 also reads as
		// deleted.
		this.status=0xFF;
	}
	
	public boolean isDeleted()
	{
		return this.status==0xFF;
	}
	
	public boolean isSaved()
	{
	   // Zero counts as saved, and both a new instance and a parsed object without "id" have id 0.
	   return (id>=0);
	}
	
	@Override
	public boolean equals(Object target)
	{
		boolean ret=false;
		
		if(target==null||!(target instanceof RangeSitesInformation))
			return ret;
		else
		{
			RangeSitesInformation o=(RangeSitesInformation)target;
			// Compares every field except user_id and operationTime; coordinates use exact double
			// equality.
			ret=(this.id==o.id
				&&
				this.parent0_id==o.parent0_id
				&&
				this.parent1_id==o.parent1_id
				&&
				this.parent2_id==o.parent2_id
				&&
				this.latitude==o.latitude
				&&
				this.longitude==o.longitude
				&&
				this.radius==o.radius
				&&
				this.site_type==o.site_type
				&&
				this.status==o.status
				&&
				this.address.equals(o.address));
		}
		return ret;
	}
	
	public boolean contains(LatLng latLng)
	{
		boolean ret=false;		
		if(latLng!=null)
		{
			double  disctance=DistanceUtil.getDistance(latLng, this.getLatLng());
			// A point exactly on the boundary counts as inside, e.g. radius 200 and distance 200.0
			// gives true, 200.1 false; a null point is never contained.
			ret=disctance<=this.radius;
		}
		return ret;
	}
	
	public boolean isFree()
	{
		return this.getSite_type()==RangeSitesInformation.getRageSiteTypeFree();
	}
	
	
	@Override
	public RangeSitesInformation clone()  {
		try {
			// Shallow copy: the address and operationTime references are shared with the original.
			return (RangeSitesInformation) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException("RangeSitesInfomation can't clone!");

		}
	}
	
    /**
     * This single task instance serves every call to saveRangeInfomation.
     */
    private static RetrieveInfoTask<RangeSitesInformation> sSaveTask = new RetrieveInfoTask<RangeSitesInformation>() {

		@Override
		protected RequestInfo makeRequestInfo(Object[] params) {
			RequestInfo ret=new RequestInfo();
	        ret.mLoader=SiteRequest.class;
	        ret.mLoadFunName="saveRangeSite";
	        // The wrapped site is passed on as the arguments to SiteRequest's "saveRangeSite".
	        ret.mParams=params;
	        return ret;
		}
		@Override
		protected RangeSitesInformation parseResult(Object resultMessage) {
			JSONObject jsonInfo=(JSONObject) resultMessage;
			JSONObject result=(JSONObject) JSONResultObject.getRecursive(jsonInfo, "result");
			// The saved site is read from the reply's "result" object; a reply without it gives
			// null.
			return  (result==null?null: parseJson(result));
		}
		

	};
	public static void saveRangeInfomation(RangeSitesInformation infomation,OnRetrieveFinishedListener<RangeSitesInformation> callback)
	{
		// Defaults to showing the progress bar, as the shorter loadRangeSites and
		// deleteRangeInfomation overloads also do.
		saveRangeInfomation(infomation, callback, true);
	}
	
	public static void saveRangeInfomation(RangeSitesInformation infomation,OnRetrieveFinishedListener<RangeSitesInformation> callback,boolean showProgressBar)
	{
		if(infomation!=null)
		{
			// clear receives the same wrapped parameters as the request that follows; a null site
			// sends nothing and the callback is never called.
			sSaveTask.clear(RetrieveInfoTask.simpleParamWrapper(infomation));
			sSaveTask.getInfoAsync(RetrieveInfoTask.simpleParamWrapper(infomation), callback, showProgressBar);
		}
	}
	
	private static RetrieveInfoTask<List<RangeSitesInformation>> sLoadRangeSitesTask = new RetrieveInfoTask< List<RangeSitesInformation> >() {

		@Override
		protected RequestInfo makeRequestInfo(Object[] params) {
			RequestInfo ret=new RequestInfo();
	        ret.mLoader=SiteRequest.class;
	        ret.mLoadFunName="loadRangeSite";
	        // Loading takes no arguments, so any params passed in are dropped.
	        ret.mParams=null;
	        return ret;
		}

		@Override
		protected List<RangeSitesInformation> parseResult(Object resultMessage) {
			List<RangeSitesInformation> results=new ArrayList<RangeSitesInformation>();
			// Any reply other than a JSON array yields an empty list rather than null.
			if(resultMessage!=null && resultMessage instanceof JSONArray)
			{
				results.addAll(RangeSitesInformation.parseJson((JSONArray)resultMessage));
			}
			return results;
		}
		

	};
	
	public static void loadRangeSites(OnRetrieveFinishedListener<List<RangeSitesInformation>> callback)
	{
		loadRangeSites(callback, true);
	}
	
	public static void loadRangeSites(OnRetrieveFinishedListener<List<RangeSitesInformation>> callback,boolean showProgressBar)
	{
		// The null params here match clearloadedRangeSites, which also clears with null.
		sLoadRangeSitesTask.getInfoAsync(null, callback, showProgressBar);
	}
	
	public static void clearloadedRangeSites()
	{
		sLoadRangeSitesTask.clear(null);
	}
	

    private static RetrieveInfoTask<RangeSitesInformation> sDeleteTask = new RetrieveInfoTask<RangeSitesInformation>() {

		@Override
		protected RequestInfo makeRequestInfo(Object[] params) {
			RequestInfo ret=new RequestInfo();
	        ret.mLoader=SiteRequest.class;
	        ret.mLoadFunName="deleteRangeSite";
	        ret.mParams=params;
	        return ret;
		}

		@Override
		protected RangeSitesInformation parseResult(Object resultMessage) {
			RangeSitesInformation result=null;
			JSONObject resultObject=(JSONObject)resultMessage;
			// Success is a "code" of 0; a missing code reads as -1 and fails.
			if(resultObject!=null&&
			JSONResultObject.getIntRecursive(resultObject, "code",-1)==0)
			{
				// An empty object serves only as a success marker; its fields are all defaults,
				// not the deleted site.
				result=new RangeSitesInformation();
			}
			return result;
		}
		

	};
	public static void deleteRangeInfomation(int id,OnRetrieveFinishedListener<RangeSitesInformation> callback)
	{
		deleteRangeInfomation( id, callback, true);
	}
	
	public static void deleteRangeInfomation(int id,OnRetrieveFinishedListener<RangeSitesInformation> callback,boolean showProgressBar)
	{
		// Negative ids send nothing and leave the callback uncalled.
		if(id>=0)
		{
			sDeleteTask.clear(RetrieveInfoTask.simpleParamWrapper(id));
			sDeleteTask.getInfoAsync(RetrieveInfoTask.simpleParamWrapper(id), callback, showProgressBar);
		}
	}
	
	
}
