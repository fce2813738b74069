/*
 * Fetches the banner list through BannerInfoRequest.getBannerList and keeps the parsed banners for
 * other code to read by position. The base adapter's load drives the request and hands the JSON
 * reply to onLoaded, which parses it and notifies the registered listener only when parsing
 * returns true. Each parse also compares the server's last-modified time with the one kept in
 * preferences, marks the kept banners out of date when the two differ, and then stores the server
 * time.
 */
package com.evlanix.valtevo.adapter.loader;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.android.preference.PreferenceUtil;
import com.evlanix.valtevo.adapter.HttpBaseAapter;
import com.evlanix.valtevo.model.BannerInfoRequest;
import com.evlanix.valtevo.model.beans.BannerInfor;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerLoader extends HttpBaseAapter
{
	/**
	 * Serves both as the JSON field name in the reply and as the preference key holding the stored
	 * time in milliseconds.
	 */
	public static final String BANNER_INFO_LAST_MODIFIED_KEY = "last_modified";
	
	private OnBannerInfoUpdatedListener			mListener;
	
	List<BannerInfor> mBannerInfors = new ArrayList<BannerInfor>();
	
	public BannerLoader(Context context)
	{
		super(context);
		// Banner loading runs without the base adapter's progress bar.
		showProgressbar = false;
	}
	
	public void refreshBannerInfo(boolean refresh)
	{
		load(refresh);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// No rows are built here; banners reach callers through getLoadedItem and the listener.
		return null;
	}

	@Override
	public RequestInfo createRequestInfo()
	{
		RequestInfo ri = new RequestInfo();

		ri.mLoader = BannerInfoRequest.class;
		ri.mLoadFunName = "getBannerList";
		ri.mParams = new Object[] {};

		return ri;
	}

	@Override
	public int getLoadedCount()
	{
		return mBannerInfors == null ? 0 : mBannerInfors.size();
	}

	@Override
	public Object getLoadedItem(int position)
	{
		return mBannerInfors == null ? null : mBannerInfors.get(position);
	}
	@Override
	public void onLoaded(Object data)
	{
		if(data == null) return;
		
		// A false result, as for a testing reply, leaves the listener silent.
		if(parseCallResult((JSONObject)data) && mListener != null)
		{
			mListener.onBannerInfoLoaded();
		}
	}
	
	protected boolean parseCallResult(JSONObject jsonObject)
	{
	    boolean result = true;
	    boolean meetError = true;
	    boolean isOutOfDate = false;
        String lastModifiedTimeString = (String) JSONResultObject.getStringRecursive(jsonObject, BANNER_INFO_LAST_MODIFIED_KEY, "");
        Calendar calendar = Calendar.getInstance();
        // An empty or unparsable time leaves calendar at the current time and meetError true, so
        // no out-of-date check is made.
        if(!TextUtils.isEmpty(lastModifiedTimeString))
        {
            try
            {
                calendar = Utility.parseTimeFromServerFormat(lastModifiedTimeString);
                meetError = false;
            }
            catch (Exception e)
            {
            }
        }
        
        
        long localLastModifiedTime = getLastModifiedDateTimeString();
        // For example, a stored 1000 and a server time of 2000 mark every kept banner out of date,
        // while a first run, with the default -1, marks none.
        if (!meetError && localLastModifiedTime > 0 && localLastModifiedTime != calendar.getTimeInMillis())
        {
            isOutOfDate = true;
        }
        // Also runs when parsing failed, in which case the current local time is what gets stored.
        saveLastModifiedDateTimeString(calendar.getTimeInMillis());
        
		if( jsonObject.optInt("is_testing", -1) == 1)
		{
		    // 即使是测试版，也应该保存服务器的时间
		    result = false;
		}
		else
		{
		    // Built aside so mBannerInfors changes only after the whole array has been read.
		    ArrayList<BannerInfor> bannerInfors = new ArrayList<BannerInfor>();
			JSONArray array = (JSONArray)JSONResultObject.getRecursive(jsonObject, "banners");
			for(int i = 0; i < array.length(); i++)
			{
				BannerInfor bannerInfor = BannerInfor.JSONObject2BannerInfor(array.optJSONObject(i));
				// Banners marked as testing are dropped; the rest carry this reply's out-of-date
				// flag.
				if(!bannerInfor.isTesting())
				{
	                bannerInfor.setOutOfDate(isOutOfDate);
					bannerInfors.add(bannerInfor);
				}
			}
			
			mBannerInfors.clear();
			mBannerInfors.addAll(bannerInfors);
		}
		return result;
	}
	
    protected long getLastModifiedDateTimeString()
    {
        // -1 when nothing is stored yet, which the positive check in parseCallResult treats as no
        // earlier time.
        return PreferenceUtil.getLongByKey(BANNER_INFO_LAST_MODIFIED_KEY, -1);
    }
    
    protected void saveLastModifiedDateTimeString(long timeInMiliSeconds)
    {
        PreferenceUtil.putLong(BANNER_INFO_LAST_MODIFIED_KEY, timeInMiliSeconds);
    }
	
	public void setOnBannerInfoUpdatedListener(OnBannerInfoUpdatedListener listener)
	{
		mListener = listener;
	}
	
	public interface OnBannerInfoUpdatedListener
	{
		public void onBannerInfoLoaded();
	}
}
