/*
 * Static helpers for map navigation and device location built on the Baidu SDK. startNavi scans
 * the installed packages and hands off by intent to the Baidu map app, or else to the
 * PACKAGE_GAODE app after converting coordinates. Location state is shared through static fields.
 * startLocationService and stopLocationService count users, register one SDK listener on the
 * application's LocationClient, cache each fix with its time, and call one-shot listeners once.
 * getLocatoin and getDistance read that cached fix, and the Baidu navigation path waits for it in
 * a background task. Starts and stops must be balanced, because the client is stopped only after
 * the counter reaches zero.
 */
package com.evlanix.android.gui.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.evlanix.android.R;
import com.evlanix.android.gui.BlockMessageDialog;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.app.Application;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Utility {
	/** 百度地图适用的中国的地图坐标系 */
	public static final int BD09ll = 1;
	/** 适用于高德地图中国地图坐标系 */
	public static final int GCJ02 = 2;
	/** 百度地图 */
	public static final String PACKAGE_BAIDU = "com.baidu.BaiduMap";
	/** 高德地图 */
	public static final String PACKAGE_GAODE = "com.autonavi.minimap";

	/**
	 * The last fix and its time in milliseconds. They are written by the shared SDK listener and
	 * read by getLocatoin.
	 */
	protected static BDLocation sLocation = null;
	protected static long sLoactionTime = 0;
	
	/**
	 * The single listener registered on the LocationClient; while it is null, the next
	 * startLocationService registers a new one. sListeners holds one-shot callers and
	 * sServiceCounter counts active starts.
	 */
	protected static BDLocationListener sLocationListener = null;
	protected static ArrayList<BDLocationListener> sListeners = new ArrayList<BDLocationListener>();
	protected static int sServiceCounter = 0;
	/**
	 * Non-null while a Baidu navigation task is waiting for a fix, which keeps further requests
	 * from starting a second task.
	 */
	protected static Object sBaiduNaviTask = null;

	protected Utility() {
	}

	/**
	 * 通过调用百度或者高德的应用启动导航
	 * @param activity 启动导航程序的Activity
	 * @param address 目的地坐标
	 * @param coordType 坐标系，必须是百度或高德，如果是百度必须是 {@value #BD09ll} 否则就是高德必须是 {@value #GCJ02}
	 * @return 不能启动任何一个软件将导致用户需要安装地图返回 false 
	 */
	public static boolean startNavi(Activity activity, LatLng address, int coordType){
		boolean result = false;
		PackageManager pmgr = activity.getApplicationContext().getPackageManager();
		List<PackageInfo> l = pmgr.getInstalledPackages(0);
		boolean found = false;
		// Baidu is preferred: navigation starts as soon as its package is seen, while a
		// PACKAGE_GAODE match is only recorded, so list order does not matter.
		for(PackageInfo p : l){
			if(PACKAGE_BAIDU.equals(p.packageName)){
				// This overload always returns true, so the fallback below runs only when the
				// Baidu package is absent.
				result = startBaiduNavi(activity, address, coordType, "");
				break;
			} else if(!found && PACKAGE_GAODE.equals(p.packageName)){
				found = true;
			}
		}
		if(!result){
			if(found){
				LatLng latlng = address;
				// Any coordType other than GCJ02 is treated as BD09ll and converted first.
				if(coordType != GCJ02){
					latlng = Bd09llToGcj02(address);
				}
				result = startGaodeNavi(activity, latlng, null);
			} else {
				// No map app is installed, so this shows a blocking install prompt and the method
				// returns false.
				new BlockMessageDialog(activity, R.string.install_map_app, false).doModal();
			}
		}
		return result;
	}

	/**
	 * 调用百度地图启动导航
	 * @param activity 
	 * @param address 目的地坐标
	 * @param coordType 坐标系
	 * @return 
	 */
	public static boolean startBaiduNavi(Activity activity, final LatLng address, final int coordType, final String addressName){
		boolean result = false;
		// If a task is already pending, the call only reports true, and the pending task keeps its
		// own destination.
		if(null == sBaiduNaviTask){
			// Balanced by stopLocationService in onProcessTaskMessage when a type 2 message
			// arrives.
			startLocationService();
			sBaiduNaviTask = new Object(){
				Activity mActivity = activity;
				public Object run() throws Exception {
					// Polls about once a second for a fix no older than 240000 ms. The
					// post-decrement loop allows up to 31 checks as maxtry runs from 30 down to 0,
					// and it stops early with null if the activity is finishing.
					int maxtry = 30;
					Object message = null;
					do {
						message = getLocatoin(240000L);
						if(null != message){
							break;
						} else {
							Thread.sleep(1000);
						}
						if(mActivity.isFinishing()) break;
					} while(maxtry-- > 0);
					return message;
				}
				// Only type 2 messages are handled. The task slot is cleared and location released
				// before routing from the fix to the destination; a null fix ends without
				// navigating.
				public void onProcessTaskMessage(TaskListener.TaskMessage m){
					if(m.getMessageType() == 2){
						sBaiduNaviTask = null;
						stopLocationService();
						BDLocation l = (BDLocation)m.getMessage();
						if(null != l){
							startBaiduNavi(activity, new LatLng(l.getLatitude(), l.getLongitude()), address, coordType, addressName);
						}
					}
				}
			};
			// Passes the object and the names of its run and onProcessTaskMessage methods, since
			// its static type is plain Object.
			TaskManager.sTheOne.startTask(sBaiduNaviTask, "run", sBaiduNaviTask, "onProcessTaskMessage");
		}
		result = true;
		return result;
	}
	
	/**
	 * 调用百度地图启动导航
	 * @param context
	 * @param org 开始点的坐标
	 * @param dest 目的地坐标
	 * @param coordType 坐标系
	 * @return
	 */
	public static boolean startBaiduNavi(Context context, LatLng org, LatLng dest, int coordType, String addressName) {
		boolean ret = false;
		try {
			// Any coordType other than BD09ll is sent as gcj02.
			String type = coordType == BD09ll ? "bd09ll" : "gcj02";
			Intent i = null;
			// The origin name is left empty. A bad URI, or no activity to handle it, is caught and
			// returns false.
			i = Intent.parseUri("intent://map/direction?origin=latlng:"
					+ org.latitude
					+ ","
					+ org.longitude
					+ "|name:"
					+ "&destination=latlng:"
					+ dest.latitude + "," + dest.longitude + "|name:" + addressName + "&mode=driving&coord_type=" + type
					+ "&src=Shaiwei|" + context.getApplicationInfo().name + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
			context.startActivity(i);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 调用高德地图启动导航
	 * @param context
	 * @param poiLatLng 目的地坐标
	 * @param poiName 目的地的名称，可以为null
	 * @return
	 */
	public static boolean startGaodeNavi(Context context, LatLng poiLatLng, String poiName){
		boolean ret = false;
		try{
			String packetName = "com.autonavi.minimap";
			String intent = "androidamap://navi?sourceApplication=" + context.getApplicationInfo().name;
			intent += "&poiname=" + poiName;
			intent += "&lat=" + poiLatLng.latitude
			   + "&lon=" + poiLatLng.longitude;
			intent += "&dev=0&style=2";
			Intent i  = new Intent(Intent.ACTION_VIEW, Uri.parse(intent));
			// Restricting the intent to this package makes startActivity throw when the app is
			// missing, and the catch then returns false.
			i.setPackage(packetName);
			context.startActivity(i);
			ret = true;
		}catch(Exception e){
			e.printStackTrace();
		} 
		return ret;
	}

	/**
	 * Converts a BD09ll point to GCJ02 by subtracting fixed offsets and applying small sine and
	 * cosine corrections in polar form. It returns a new LatLng.
	 */
	public static LatLng Bd09llToGcj02(LatLng bdpoi) {
		double x = bdpoi.longitude - 0.0065, y = bdpoi.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988), theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
		double rlon, rlat;
		rlon = z * Math.cos(theta);
		rlat = z * Math.sin(theta);
		return new LatLng(rlat, rlon);
	}
	
	/**
	 * 返回系统最后定位到的地址维度。如果定位服务没有正常运行将返回空
	 * @param lifetime 有效期，当定位信息超过有效期后本函数会返回空
	 */
	public static BDLocation getLocatoin(long lifetime){
		BDLocation result = null;
		if(null != sLocation){
			// A lifetime of 0 accepts a fix of any age. Otherwise, a fix taken 5000 ms ago is
			// returned for lifetime 240000 but not for 3000.
			if(lifetime == 0 || (Calendar.getInstance().getTimeInMillis() - sLoactionTime) < lifetime){
				result = sLocation; 
			}
		}
		return result;
	}
	
	/**
	 * 启动一次定位服务，通知Listener，Listener将在调用百度的回调函数中被调用，调用一次后不会再调用。
	 * @param l
	 */
	public static void startLocationService(BDLocationListener l){
		// A listener that is already waiting is not added twice and does not raise the counter
		// again.
		if(!sListeners.contains(l)){
			sListeners.add(l);
			startLocationService();
		}
	}
	
	/**
	 * 将定位服务启动一次，定位完成后自动停止定位服务
	 */
	public static void startLocationServiceOnce(){
		// Starts only when no one holds the service. The empty listener counts as one user, so the
		// first fix drops the counter and stops the client.
		if(sServiceCounter <= 0){
			startLocationService(new BDLocationListener(){
				@Override
				public void onReceiveLocation(BDLocation location) {
					
				}
			});
		}
	}
	
	public static void stopLocationService(BDLocationListener l){
		// Only a listener that is still waiting releases a count. After a fix it has already been
		// removed and accounted for, so the call does nothing.
		if(sListeners.contains(l)){
			stopLocationService();
			sListeners.remove(l);
		}
	}
	
	public static void startLocationService(){
		// Every call counts, but the SDK listener is registered and the client started only when
		// no listener is registered yet.
		++sServiceCounter;
		if(sLocationListener == null){
			sLocationListener = new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					sLocation = location;
					sLoactionTime = Calendar.getInstance().getTimeInMillis();
					@SuppressWarnings("unchecked")
					ArrayList<BDLocationListener> r = (ArrayList<BDLocationListener>) sListeners.clone();
					sListeners.clear();
					for(BDLocationListener l : r){
						l.onReceiveLocation(location);
					}
					// Each one-shot listener gives up its count here. If fewer than 1 remain, the
					// counter is set to 1 so that stopLocationService brings it to 0 and schedules
					// the delayed stop. For example, counter 1 with one listener becomes 0, then
					// 1, then 0.
					sServiceCounter-=r.size();
					if(sServiceCounter < 1){
						sServiceCounter = 1;
						stopLocationService();
					}
				}
			};
			// The client comes from the application resources under the key LocationClient, and
			// start is skipped if it is already running.
			LocationClient lc = (LocationClient)Application.getApplication().getResource("LocationClient");
			lc.registerLocationListener(sLocationListener);
			if(!lc.isStarted()){
				lc.start();
			}
		}
	}
	
	public static void stopLocationService(){
		--sServiceCounter;
		// The client is stopped 2 seconds later on a separate thread, unless it was started again meanwhile.
		if(sServiceCounter <= 0){
			try{
				new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							if(sServiceCounter <= 0){
								stopLocationServiceTask();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
				}).start();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stops the client and unregisters the shared listener; clearing the field lets the next start
	 * register a fresh one. sLocation is kept, so getLocatoin(0) still returns the last fix.
	 */
	private static void stopLocationServiceTask(){
		LocationClient lc = (LocationClient)Application.getApplication().getResource("LocationClient");
		lc.stop();
		if(null != sLocationListener){
			lc.unRegisterLocationListener(sLocationListener);
			sLocationListener = null;
		}
	}
	
	/**
	 * 计算两个百度坐标系里的经纬度的距离。
	 * @param from
	 * @param to
	 * @return 返回两点直线的距离（以米为单位）
	 */
	public static double getDistance(LatLng from, LatLng to){
		return DistanceUtil.getDistance(from, to);
	}
	/**
	 * 计算最后定位到的点到指定点直线的距离，如果定位功能没有启动或者失败将返回负数
	 * @param to 坐标在百度坐标系
	 * @return 返回两点直线的距离（以米为单位），没有定位的话返回值小于0
	 */
	public static double getDistance(LatLng to){
		// Returns -1 only when no fix was ever received; an old fix is still used.
		return (Utility.sLocation == null ? -1 : Utility.getDistance(new LatLng(Utility.sLocation.getLatitude(), Utility.sLocation.getLongitude()), to));
	}
}
