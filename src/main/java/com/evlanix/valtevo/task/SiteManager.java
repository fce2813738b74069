/*
 * Keeps the list of sites for the city that is current when the singleton is built, loaded through
 * DataCacheManager calls to DistrictSiteRequest.searchDistrictAndSite. getIDs and getSiteList
 * start an asynchronous reload when their field is null or the cached call result is missing or
 * older than five minutes. They return the field's current value at once, so an early call can
 * return null until onRefreshFinished runs. refreshSitesInfoOnSyncTask does the same load
 * synchronously. Both paths end in onRefreshFinished, which replaces the list and its sorted IDs
 * together.
 */
package com.evlanix.valtevo.task;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.district.CityItem;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.model.CourseRequest;
import com.evlanix.valtevo.model.DistrictSiteRequest;
import com.evlanix.valtevo.model.SiteInformation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteManager  {
	/**
	 * Built when the class loads, so mCityID is fixed from whatever city is current at that
	 * moment.
	 */
	public static SiteManager sTheOne = new SiteManager();
	/**
	 * 5 * 60 * 1000 = 300000 ms, used both as the cache lifetime passed to calls and as the limit
	 * in checkCacheExpired.
	 */
	private static final long DEFAULT_LIVE_TIME = 5 * 60 * 1000;
	private int mCityID = 0;
	private  Integer[] mIDs = null ;
	private List<SiteInformation> mSiteList;
	private SiteManager() {
		CityItem currentCityItem = DistrictManager.sTheOne.getCurrentCity();
		mCityID = currentCityItem == null ? DistrictManager.DEFAULT_CITY_ID
				: currentCityItem.getId();
	}
	
	public void refreshSitesInfoOnSyncTask()
	{
		RequestInfo request = makeRequestInfo();
		DataCacheManager.Result result = DataCacheManager.sTheOne.syncCall(
				request.mLoader, request.mLoadFunName, request.mParams, WebTaskListener.sDefault,"onProcessTaskMessage", DEFAULT_LIVE_TIME, false, false);
		// Only a JSONObject payload updates the fields; a null result or any other payload leaves
		// them as they were.
		if(result!=null&&result.getData()!=null && result.getData() instanceof JSONObject)
		{
			onRefreshFinished((JSONObject)result.getData());
		}
	}
	
	/**
	 * cached
	 */
	public Integer[] getIDs()
	{
		// The reload is asynchronous, so this call still returns the old, possibly null, array;
		// new values appear on a later call.
		if(mIDs==null || checkCacheExpired())
		{
			refreshSitesInfo();
		}
		return mIDs;
	}
	
	public SiteInformation getSiteInfomationById(int siteId)
	{
		List<SiteInformation> sitesList = getSiteList();
		
		if(sitesList!=null)
		{
			for(SiteInformation info:sitesList)
			{
				// Linear scan that returns the first site with a matching ID.
				if(info.getId() == siteId)
					return info;
			}
		}
		return null;
	}
	
	public String getSiteAddressById(int siteId)
	{
		SiteInformation info = getSiteInfomationById(siteId);
		// An unknown site ID gives an empty string, not null.
		return info==null?"":info.getAddress();
	}
	
	public String getSiteFeeDescById(int siteId)
	{
		SiteInformation info = getSiteInfomationById(siteId);
		return info==null?"":info.getFeeDesc();
	}
	
	/**
	 * cached
	 */
	public List<SiteInformation> getSiteList()
	{
		if(mSiteList == null || checkCacheExpired())
		{
			refreshSitesInfo();
		}
		return mSiteList;
	}
	
	public void clear()
	{
		// Drops the cached results for this loader and method name; mSiteList and mIDs keep their
		// values.
		DataCacheManager.sTheOne.clear(
				DistrictSiteRequest.class, "searchDistrictAndSite");
	}
		

	private boolean checkCacheExpired() {
		RequestInfo request = makeRequestInfo();
		DataCacheManager.Result result = DataCacheManager.sTheOne.getCallResult(
				request.mLoader, request.mLoadFunName, request.mParams);
		// A call with no cached result counts as expired.
		return result==null||result.isExpired(DEFAULT_LIVE_TIME);
	}

	

	private RequestInfo makeRequestInfo() {
		RequestInfo request = new RequestInfo();
		request.mLoader = DistrictSiteRequest.class;
		request.mLoadFunName = "searchDistrictAndSite";
		// All three DataCacheManager calls use this request, so the cache lookup in
		// checkCacheExpired uses the same loader, name and parameters as the loads.
		request.mParams = new Object[] { mCityID, 0 };
		return request;
	}

	private void refreshSitesInfo() {
		TaskListenerChain listener = new TaskListenerChain();
		// The default web listener comes first in the chain, before the listener that stores the
		// result.
		listener.addListener(WebTaskListener.sDefault);
		listener.addListener(new TaskListener() {

			@Override
			public Object onProcessTaskMessage(TaskListener.TaskMessage message) {
				// Only a message of type 2 with a JSONObject payload is used; every other message
				// is ignored.
				if (message.getMessageType() == 2
						&& message.getMessage() != null
						&& message.getMessage() instanceof JSONObject) {
					onRefreshFinished((JSONObject)message.getMessage());
				}
				return null;
			}

		});
		RequestInfo request = makeRequestInfo();
		DataCacheManager.sTheOne.ayncCall(request.mLoader,
				request.mLoadFunName, request.mParams, listener,
				DEFAULT_LIVE_TIME, false, true);
	}

	private void onRefreshFinished(JSONObject resultObj) {
		if (resultObj!=null) {
			JSONArray data = resultObj.optJSONArray("recommend_sites");
			// A response without a "recommend_sites" array keeps the previous list and IDs.
			if (data != null) {
				mSiteList = SiteInformation.fromJSONArray(data);
				mIDs = SiteInformation.getSortedIDs(mSiteList);
			}
		}
	}

}
