/*
 * Connects the app to the push SDK and then reports the device's push ids to the app's server.
 * startPush picks the bind URL and can wipe saved bind data. It calls bindToBaidu unless push is
 * enabled and a bind time from the last five minutes is stored. When setBaiduBindInfo gets user
 * and channel ids, it stores them with a bind time in the default SharedPreferences. It then
 * starts one BindThread, which posts the ids to sBindUrl with growing delays until the server
 * answers code 0. stopPush stops the SDK and queues an unbind task.
 */
package com.evlanix.android.push;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskListenerChain;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.net.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Utils {
	
	private static final String TAG="PushUtils";
	
	/**
	 * Prefix for every SharedPreferences key this class reads or writes, which keeps them apart
	 * from other entries in the default preferences.
	 */
	public static final String KEY_HEAD = "com.evlanix.bdbaidupushmessage.";


	/**
	 * Used when startPush gets a null or empty URL, and passed as-is to the bind thread's HTTP
	 * call.
	 */
	public static final String DEFAULT_BIND_TO_ACCOUNT_API_URL = "/pushmessage/account/bind";
	
	public static void log(String msg){
		if(isDebug){
			Log.d(TAG, msg);
		}
	}
	
	public static void startPush(Context context,boolean isForce){
		startPush(context, null,isForce);
	}
	public static void startPush(Context context,String url,boolean isForce){
		// sBindUrl must be set first, because setBaiduBindInfo reads it later when it starts the
		// account binding.
		if(TextUtils.isEmpty(url)){
			sBindUrl = DEFAULT_BIND_TO_ACCOUNT_API_URL;
		}else{
			sBindUrl = url;
		}
		
		log("startPush@"+sBindUrl+", isForce:"+isForce);
		// Forcing removes the stored ids and bind time, so hasBoundToBaidu returns false and the
		// SDK bind runs again.
		if (isForce) {
			setBaiduBindInfo(context, null, null);
		} 
		
		if (!hasBoundToBaidu(context)) {
			bindToBaidu(context);
		} 

		
	}
	
	public static void stopPush(Context context,String url,TaskListener l){
		log("stopPush@"+url);
		// Uses the same PushManager.class lock that bindToBaidu and BindThread hold around their
		// SDK calls.
		synchronized (PushManager.class) {
			PushManager.stopWork(context);
		}
		// The default web listener runs before the caller's listener. The task calls
		// startUnbindToAccount on BaiduPushBindRequest with url.
		TaskListenerChain chain = new TaskListenerChain();
		chain.addListener(WebTaskListener.sDefault);
		chain.addListener(l);
		TaskManager.sTheOne.startUiSafeTask(BaiduPushBindRequest.class, "startUnbindToAccount", new Object[]{url},chain, false);
	}

	/**
	 * Reads a string from the app's manifest meta-data. Bad arguments, an unknown package, absent
	 * meta-data and a missing key all become RuntimeException, so the method never returns null.
	 */
	protected static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			throw new RuntimeException("Invalid parameters!");
		}
		
		String apiKey = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null == ai) {
				throw new RuntimeException("ApplicationInfo is null!");
			}
			
			Bundle metaData = ai.metaData;
			if (null == metaData) {
				throw new RuntimeException("metaData is null!");
			}
			apiKey = metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
		
		if (apiKey == null) {
			throw new RuntimeException("No apiKey is found!");
		}
		
		return apiKey;
	}
	

	protected static boolean hasBoundToBaidu(Context context) {
		boolean isPushEnabled = PushManager.isPushEnabled(context);
		if(!isPushEnabled){
			log("hasBoundToBaidu: PushManager is disabled");
			return false;
		}
		long lastTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(Utils.KEY_HEAD+"bind_time", 0);
		log("hasBoundToBaidu: last time span:"+(System.currentTimeMillis() - lastTime));
		// Counts as bound only if the last bind was at most 5*60*1000 = 300000 ms ago. A missing
		// time reads as 0, so the span is huge and the result is false.
		boolean isBinded =  (System.currentTimeMillis() - lastTime <= 5*60*1000);		
		return isBinded;
	}
	

	protected static void bindToBaidu(Context context) {
		log("bindToBaidu");
		synchronized(PushManager.class){
			// getMetaValue throws here if the manifest has no API key entry.
			PushManager.startWork(context, 0, Utils.getMetaValue(context, "com.baidu.psapi.API_KEY"));
		}
		Resources resource = context.getResources();
		String pkgName = context.getPackageName();
		// The resources are looked up by name at run time, so the app must ship these layout, id
		// and drawable names. getIdentifier returns 0 for any name that is absent.
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				resource.getIdentifier(
						"view_notification_custom_layout", "layout", pkgName),
				resource.getIdentifier("notification_icon", "id", pkgName),
				resource.getIdentifier("notification_title", "id", pkgName),
				resource.getIdentifier("notification_text", "id", pkgName));
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(context.getApplicationContext().getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier(
				"ic_icon", "drawable", pkgName));
		PushManager.setNotificationBuilder(context, 1, cBuilder);
		
		
	}
	

	protected static void setBaiduBindInfo(Context context, String userId, String channelId) {
		log("setBaiduBindInfo:userId"+( userId==null?"null":userId)+ "channelId:"+(channelId==null?"null":channelId)+"@"+System.currentTimeMillis());
		SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		// Both ids must be non-null to count as a bind. Otherwise all four stored keys are
		// removed.
		if(userId != null && channelId != null){
			
			String lastUserId  = sp.getString(Utils.KEY_HEAD+"user_id", "");
			String lastChannelId  = sp.getString(Utils.KEY_HEAD+"channel_id", "");
			
			if(!userId.equals(lastUserId) || !channelId.equals(lastChannelId)){
				editor.putString(Utils.KEY_HEAD+"user_id", userId);
				editor.putString(Utils.KEY_HEAD+"channel_id", channelId);
			}			
	
			// Dropping the account flag on each new bind makes startBindToAccount report the ids
			// to the server again.
			editor.remove(Utils.KEY_HEAD+"bind_to_account");
			editor.putLong(Utils.KEY_HEAD+"bind_time", System.currentTimeMillis());	
			// Commits before the thread starts, so the thread reads the new ids.
			editor.commit();
			
			startBindToAccount(context,sBindUrl);
		}else{
			editor.remove(Utils.KEY_HEAD+"bind_time");
			editor.remove(Utils.KEY_HEAD+"channel_id");
			editor.remove(Utils.KEY_HEAD+"user_id");
			editor.remove(Utils.KEY_HEAD+"bind_to_account");
			editor.commit();
		}
	}
	
	
	protected static void startBindToAccount(Context context,String url){
		final SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(context);

		log("startBindToAccount:"+url+", isBinding:"+(sBindThread!=null)+", has bind to account:"+sp.getBoolean(Utils.KEY_HEAD+"bind_to_account", false));
		// Starts a thread only when the account is not yet bound and no thread is running. run
		// clears sBindThread when it ends.
		if(!sp.getBoolean(Utils.KEY_HEAD+"bind_to_account", false)  && sBindThread==null ){
			
			sBindThread = new BindThread(url,context);
			sBindThread.start();
		}
	}

	protected static Thread sBindThread = null;
	protected static boolean isDebug = false;
	protected static String sBindUrl="";
	protected static class BindThread extends Thread{
		

		public String mUrl = null;
		public Context mContext = null;
		public BindThread(String url,Context context) {
			super();
			mUrl = url;
			mContext = context;
		}

		public void run() {
			// The delay doubles after each failed try: 5000, 10000, 20000, 40000, 80000, 160000
			// ms. At 320000 it passes 300000 and the loop stops, so there are at most six tries.
			long sleepTime = 5000;
			while(true){
				try {
					Thread.sleep(sleepTime);
				} catch (Throwable e) {
					break;
				}
				
				
				try {
				
					synchronized (PushManager.class) {
						// Stops retrying once push is disabled, for example after stopPush.
						if(!PushManager.isPushEnabled(mContext)){
							log("stop startBindToAccount due PushManager is disable");
							break;
						}
					}
					
					SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(mContext);
					String userId = sp.getString(Utils.KEY_HEAD+"user_id", "");
					String channelId = sp.getString(Utils.KEY_HEAD+"channel_id", "");
					
					// Empty ids skip the request, but the try still counts toward the limit.
					if(userId.length() >0 && channelId.length()>0){

						Map<String,Object> params = new HashMap<String,Object>();
						params.put("user_id", userId);
						params.put("channel_id", channelId);
						 params.put("device_type","3");
						
						JSONObject ob = HttpClient.instance().getJSONObject(mUrl,params,null);
						// Only code 0 is success. A null response or a missing code (read as -1)
						// leads to another try.
						if(ob!=null && ob.optInt("code", -1)==0){
							log("startBindToAccount=>OK");
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean(Utils.KEY_HEAD+"bind_to_account", true);
							editor.commit();
							break;
						}else{
							log("startBindToAccount=>failed");
						}
					}
				} catch (Throwable e) {
					// Any throwable counts as a failed try and the loop goes on.
					Log.d("", "",e);
				}
				
				sleepTime +=sleepTime;
				if(sleepTime>300000){
					log("stop startBindToAccount due to exceed 5min trying");
					break;
				}
			}

			// Clearing the field lets a later startBindToAccount start a new thread.
			sBindThread=null;
			if(isDebug){
				log("startBindToAccount finished!!!");
			}
		}
		
	}

	/**
	 * Splits on every comma and keeps empty pieces. For example, "a,,b" gives [a, "", b] and "a,"
	 * gives [a, ""]. Null or empty input returns null.
	 */
	protected static List<String> getTagsList(String originalText) {

		if (originalText == null || originalText.equals("")) {
			return null;
		}

		List<String> tags = new ArrayList<String>();
		int indexOfComma = originalText.indexOf(',');
		String tag;
		while (indexOfComma != -1) {
			tag = originalText.substring(0, indexOfComma);
			tags.add(tag);

			originalText = originalText.substring(indexOfComma + 1);
			indexOfComma = originalText.indexOf(',');
		}

		tags.add(originalText);
		return tags;
	}
}
