/*
 * Shows promotion banners as BannerChildView rows, using a request to PromotionRequest's
 * getPromotionList that createRequestInfo describes. onLoaded skips any result flagged is_testing
 * and decides whether to replace the in-memory banner list. It does so by comparing the server's
 * last_modified time with the time stored in preferences under
 * PROMOTION_LIST_LAST_MODIFIED_TIME_KEY. The three protected helpers at the end share that one
 * key: hasUpdated reads it, and onLoaded rewrites it before the list is replaced.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.android.preference.PreferenceUtil;
import com.evlanix.valtevo.model.PromotionRequest;
import com.evlanix.valtevo.model.beans.BannerInfor;
import com.evlanix.valtevo.view.BannerChildView;
import com.evlanix.net.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionListViewAdapter extends HttpBaseAapter{
	
	private static final String PROMOTION_LIST_LAST_MODIFIED_TIME_KEY = "promotion_last_modified_time_key";
	
	public PromotionListViewAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Parsed banners from the latest accepted result; getLoadedCount and getLoadedItem read
	 * straight from it.
	 */
	List<BannerInfor> mPromotionList = new ArrayList<BannerInfor>();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BannerChildView itemView = null;
		if(convertView != null && convertView instanceof BannerChildView){
			itemView = (BannerChildView)convertView;
		}else{
			itemView = new BannerChildView(mContext);
		}
		BannerInfor infor = (BannerInfor) getItem(position);
		itemView.setInfor(infor);
		return itemView;
	}

	@Override
	public RequestInfo createRequestInfo() {
		RequestInfo ri = new RequestInfo();
		ri.mLoader = PromotionRequest.class;
		ri.mLoadFunName = "getPromotionList";
		ri.mParams = null;
		return ri;
	}


	@Override
	public int getLoadedCount() {
		return mPromotionList.size();
	}

	@Override
	public Object getLoadedItem(int index) {
		return mPromotionList.get(index);
	}

	@Override
	public void onLoaded(Object data) {
		if(data != null){
			JSONObject jsonObj = (JSONObject) data;
			// promotions are only taken over when the result is not marked as testing
			boolean isTesting = (jsonObj.optInt("is_testing", 0) == 1);
			if(!isTesting){
				Calendar lastModified = Utility.parseTimeFromServerFormat(jsonObj.optString("last_modified"));
				// This must be computed before the save below, because once the new time is
				// stored, hasUpdated would compare it with itself and return false.
				boolean updated = hasUpdated(lastModified.getTimeInMillis());
				// The list is replaced when no time is stored yet (the -1 default fails the <=0
				// check), when the list is empty, or when the times differ. For example, with
				// stored 1000, server 1000 and a non-empty list, the result is ignored. On a first
				// load, with -1 stored, updated is also true unless the server time is -1, so
				// those banners are flagged too.
				if(retrieveLocalLastModifiedTime() <=0 || mPromotionList.size() == 0 || updated){
					saveLastModifiedTimeInLocal(lastModified.getTimeInMillis());
					JSONArray jsonArray = jsonObj.optJSONArray("promotions");
					// Cleared first so the new banners replace the old ones instead of being
					// appended.
					mPromotionList.clear();
					mPromotionList.addAll(BannerInfor.JSONOArray2BannerInfor(jsonArray));
					if(updated){
						// the server data changed since the last stored time, mark every banner as out of date
						for(BannerInfor infor : mPromotionList){
							infor.setOutOfDate(true);
						}
					}
				}
			}
		}
	}
	
	protected boolean hasUpdated(long currentLastModifiedTime){
		return retrieveLocalLastModifiedTime() != currentLastModifiedTime; 
	}

	protected long retrieveLocalLastModifiedTime(){
		// -1 is the "never stored" marker that the <=0 check in onLoaded relies on.
		return PreferenceUtil.getLongByKey(PROMOTION_LIST_LAST_MODIFIED_TIME_KEY, -1L);
	}
	
	protected void saveLastModifiedTimeInLocal(long time){
		PreferenceUtil.putLong(PROMOTION_LIST_LAST_MODIFIED_TIME_KEY, time);
	}
}
