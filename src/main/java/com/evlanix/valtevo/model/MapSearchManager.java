/*
 * Acts as an app-wide hub for Baidu map searches. It owns one GeoCoder and one PoiSearch, starts
 * keyword-in-city POI searches and coordinate-to-address lookups, and relays the results to
 * registered listeners. Requests go out through doPoiSearch and doReverseGeoCode, which claim a
 * single shared busy flag. The SDK answers through the onGet* callbacks, which hide the progress
 * window, release the flag and notify a snapshot of the matching listener list. Whenever any
 * activity stops, the search objects are destroyed and nulled; instance() rebuilds them on next
 * use and keeps the registered listeners. Address choice and validation events are not searches;
 * they go straight to their listeners.
 */
package com.evlanix.valtevo.model;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.evlanix.android.app.Application;
import com.evlanix.android.app.SimpleActivityLifecycleCallbacks;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.T;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MapSearchManager implements OnGetPoiSearchResultListener, OnGetGeoCoderResultListener
{
	public static final int ADDR_INVALID_FLAG = 0;
	/**
	 * ADDR_VALID_FLAG is the sign bit, so a validValue holds a flag in the top bit and a type in
	 * the lower bits. For example, ADDR_VALID_FLAG | ADDR_OFFICIAL is 0x80000002.
	 * getAddressValidFlag maps that to 0x80000000, and getAddressValidValue maps it to 0x2.
	 */
	public static final int ADDR_VALID_FLAG = 0x80000000;
	public static final int ADDR_NORMAL = 0x1;
	public static final int ADDR_OFFICIAL = 0x2;

	/**
	 * 根据经纬度搜索地址信息监听者
	 */
	public interface OnGotReverseGeoCodeResultListener  
	{  
	    /** 
	    * 根据经纬度搜索地址信息结果 
	    * @param result 搜索结果 
	    */  
	    public void onGotReverseGeoCodeResult(ReverseGeoCodeResult result);  
	     
	}  
  
	
	/**
	 * 根据关键字、城市搜索信息监听者
	 */
	public interface OnGotPoiSearchResultListener 
	{  
	    /** 
	    * 根据关键字、城市搜索信息监听者
	    * @param poiAddress 搜索结果 
	    */  
		public void onGotSearchResult(List<PoiInfo> poiAddress);
	}  
	
	/**
	 * 用户选择地址监听者（从poi列表中点击poi后，收到该事件）
	 */
	public interface OnAddressChoosedListener 
	{  
	    /** 
	    *用户选择地址监听者
	    */  
		public void onAddressChoosed(PoiInfo choosedAddress);  
	}
	

	/**
	 * 地址是否有效验证监听者
	 */
	public interface OnAddressValidatedListener 
	{  
	    /** 
	    * 地址是否有效验证监
	    */  
		public void onAddressValidated(PoiInfo validatedAddress, int validValue);  
	}	
	
	/**
	 * Set once by instance(). A non-null singleton whose mGeoCoder is null had its search objects
	 * torn down by an activity stop, and they must be re-created before use.
	 */
	private static MapSearchManager singleton;
	protected GeoCoder mGeoCoder = null;
	protected PoiSearch mPoiSearch = null;
	/**
	 * One flag guards both search kinds, so a pending reverse geocode makes doPoiSearch report
	 * busy, and the reverse. It is cleared by the result callbacks, by a dispatch that returns
	 * false, by an empty input and by the lifecycle callback.
	 */
	protected AtomicBoolean dongingSearhTask = new AtomicBoolean(false);

	/**
	 * The unlocked first check keeps the common path cheap. Under the lock, the re-check either
	 * creates the instance, whose constructor already calls init(), or calls init() again on the
	 * existing instance when its search objects were destroyed. The second path keeps the listener
	 * lists intact.
	 */
	public static MapSearchManager instance()
	{
		//double check locking
		if(singleton == null || singleton.mGeoCoder == null)
		{
			synchronized(MapSearchManager.class)
			{
				if(singleton == null)
				{
					singleton = new MapSearchManager();
				}
				else if(singleton.mGeoCoder == null)
				{
					singleton.init();
				}
			}
		}
		return(singleton);
	}

	public MapSearchManager()
	{
		init();
		// Each construction registers its own callback. Any activity stopping in the app, not only
		// a map screen, tears down both search objects. This runs under the same class lock as
		// instance(), so teardown and re-init never interleave.
		Application.instance().registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks(){
			@Override  
			public void onActivityStopped(Activity activity)
			{
				synchronized(MapSearchManager.class)
				{
					if(MapSearchManager.this.mGeoCoder != null)
					{
						MapSearchManager.this.mGeoCoder.destroy();
					}
					if(MapSearchManager.this.mPoiSearch != null)
					{
						MapSearchManager.this.mPoiSearch.destroy();
					}
					
					MapSearchManager.this.mGeoCoder = null;
					MapSearchManager.this.mPoiSearch = null;
					// A destroyed search never answers, so a pending one no longer counts as busy.
					dongingSearhTask.set(false);
				}
			}
		});//注册lifecycle监听，当界面stop时释放百度search资源
	}
	
	
	/**
	 * Both SDK objects are created together and bound to this instance as their result listener,
	 * so every answer arrives in the onGet* methods below. instance() checks mGeoCoder alone to
	 * decide whether this needs to run again.
	 */
	protected void init()
	{
		mGeoCoder = GeoCoder.newInstance();
		mPoiSearch = PoiSearch.newInstance();		
		mGeoCoder.setOnGetGeoCodeResultListener(this);
		mPoiSearch.setOnGetPoiSearchResultListener(this);
	}
	
	/**
	 * Forwards to listeners only. No search runs and the busy flag is untouched; doValidatedPoi
	 * below does the same for validation events.
	 */
	public void doChoosePoi(PoiInfo poiInfo)
	{
		this.noticeOnAddressChoosed(poiInfo);
	}

	public void doValidatedPoi(PoiInfo poiInfo, int validValue)
	{
		this.noticeOnAddressValidated(poiInfo, validValue);
	}	
	/**
	 * 根据关键字搜索POI信息
	 * 
	 * @param city
	 * @param keyword
	 */
	public void doPoiSearch(String city, String keyword)
	{
		this.doPoiSearch(city, keyword, true);
	}
	
	/**
	 * 根据关键字搜索POI信息
	 * 
	 * @param city
	 * @param keyword
	 * @param showProgress
	 */
	public void doPoiSearch(String city, String keyword, boolean showProgress)
	{
		// With no POI listeners, a result would reach no one. The call therefore returns before
		// claiming the flag and shows no toast.
		if(this.mPoiResultListeners.size() == 0) return;
		//已有搜索在进行中则不往下执行了
		if(!dongingSearhTask.compareAndSet(false, true))
		{
			T.showShort("busy, please retry later");
			return;
		}

		// This point is reached only after the flag was claimed, so this exit must release it.
		// mPoiSearch is null here if an activity stopped and the manager was not fetched again
		// through instance().
		if(TextUtils.isEmpty(keyword) || mPoiSearch == null)
		{
			dongingSearhTask.set(false);
			T.showShort("invoke search failed, please retry later");
			return;
		}
		
		//######请求poi信息
		PoiCitySearchOption opt = new PoiCitySearchOption().city(city).keyword(keyword).pageCapacity(10).pageNum(0);
		// The query asks for page 0 with at most 10 entries. searchInCity returns false when the
		// request was not sent; no callback will follow, so the flag is released at once.
		boolean ok = this.mPoiSearch.searchInCity(opt);
		if(!ok) dongingSearhTask.set(false);
		// The progress window is shown only once the request is in flight. onGetPoiResult hides it
		// whether or not it was shown.
		if(ok && showProgress) 
		{
			ProgressWindowHelper.showProgressWindow();
		}
	}
	
	/**
	 * 根据经纬度搜索地址信息
	 * 
	 * @param latlng
	 */
	public void doReverseGeoCode(LatLng latlng)
	{
		this.doReverseGeoCode(latlng, true);
	}
	
	/**
	 * 根据经纬度搜索地址信息
	 * 
	 * @param latlng
	 * @param showProgress
	 */
	public void doReverseGeoCode(LatLng latlng, boolean showProgress)
	{
		// Same early exit as the POI search: without reverse-geocode listeners nothing is sent and
		// the flag stays free.
		if(this.mGeoCodeResultListeners.size() == 0) return;
		//已有搜索在进行中则不往下执行了
		if(!dongingSearhTask.compareAndSet(false, true))
		{
			T.showShort("busy, please retry later");
			return;
		}
		
		// As in doPoiSearch, the flag is already claimed here and must be released on this exit. A
		// null mGeoCoder means the search objects were torn down by an activity stop.
		if(latlng == null || mGeoCoder == null)
		{
			dongingSearhTask.set(false);
			T.showShort("invoke reverse GeoCode failed, please retry later");
			return;
		}
		
		ReverseGeoCodeOption opt = new ReverseGeoCodeOption().location(latlng);
		// A false return means no onGetReverseGeoCodeResult call will come, so the flag must not
		// stay set.
		boolean ok = mGeoCoder.reverseGeoCode(opt);
		if(!ok) dongingSearhTask.set(false);
		if(ok && showProgress)
		{
			ProgressWindowHelper.showProgressWindow();
		}
		 
	}
	@Override
	public final void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
	{
		// The flag is cleared before the result is checked, so a failed answer still frees the
		// manager for the next search.
		ProgressWindowHelper.hideProgressWindow();
		dongingSearhTask.set(false);
		
		// A result counts only when it has no SDK error and has a location. Otherwise no listener
		// is called and the user sees a toast.
		if(result == null || result.getLocation() == null || result.error != SearchResult.ERRORNO.NO_ERROR)
		{
			T.showShort("Get address failed, please retry later!");
		}
		else
		{
			this.noticeOnGetReverseGeoCode(result);
		}	
	} 
	
	@Override
	public final void onGetPoiResult(PoiResult result)
	{
		ProgressWindowHelper.hideProgressWindow();
		dongingSearhTask.set(false);
		// There are two failure tiers. An SDK error or a missing list gives the "failed" toast,
		// while a successful search that found nothing gives the "no match" toast. Listeners
		// receive only a non-empty list.
		if(result == null || result.getAllPoi() == null || result.error != SearchResult.ERRORNO.NO_ERROR)
		{
			T.showShort("Search by keyword failed, please retry later!");
		}
		else if(result.getTotalPoiNum() == 0 || result.getAllPoi().size() == 0)
		{
			T.showShort("No matched address, please check your keyword!");
		}
		else
		{
			this.noticeOnGotPoiSearchResult(result.getAllPoi());
		}
	} 
	
	/**
	 * Required by the SDK listener interface. POI detail results and forward geocode results
	 * (onGetGeoCodeResult below) are ignored.
	 */
	@Override
	public final void onGetPoiDetailResult(PoiDetailResult detailResult)
	{
	}
	
	@Override
	public final void onGetGeoCodeResult(GeoCodeResult result)
	{
    }
	
	/**
	 * Iterates over a clone, so a listener may add or remove listeners inside its callback without
	 * a ConcurrentModificationException on the live list.
	 */
	protected void noticeOnGetReverseGeoCode(ReverseGeoCodeResult result)
	{
		List<OnGotReverseGeoCodeResultListener> target = this.getCopyOfGeoCodeResultListeners();
		for(OnGotReverseGeoCodeResultListener listener : target) 
		{
			try
			{
				listener.onGotReverseGeoCodeResult(result);
			} catch (Exception e) 
			{
				//捕获异常，防止执行一个listener时抛出异常而导致其它listener得不到执行的问题。
			}
		}		
	}
	
	protected void noticeOnGotPoiSearchResult(List<PoiInfo> poiAddress)
	{
		List<OnGotPoiSearchResultListener> target = this.getCopyOfPoiSearchResultListeners();
		for(OnGotPoiSearchResultListener listener : target) 
		{
			try
			{
				listener.onGotSearchResult(poiAddress);
			} catch (Exception e) {
				//捕获异常，防止执行一个listener时抛出异常而导致其它listener得不到执行的问题。
			}
		}			
	}	
	
	protected void noticeOnAddressChoosed(PoiInfo choosedAddress)
	{
		List<OnAddressChoosedListener> target = this.getCopyOfOnAddressChoosedListeners();
		for(OnAddressChoosedListener listener : target) 
		{
			try
			{
				listener.onAddressChoosed(choosedAddress);
			} catch (Exception e) {
				//捕获异常，防止执行一个listener时抛出异常,导致其它listener得不到执行
			}
		}
	}
	
	protected void noticeOnAddressValidated(PoiInfo validatedAddress, int validValue)
	{
		List<OnAddressValidatedListener> target = this.getCopyOfOnAddressValidatedListeners();
		for(OnAddressValidatedListener listener : target) 
		{
			try
			{
				listener.onAddressValidated(validatedAddress, validValue);
			} catch (Exception e) {
				//捕获异常，防止执行一个listener时抛出异常,导致其它listener得不到执行
			}
		}
	}
	
	//======监听者管理=================================================================
	private final ArrayList<OnGotPoiSearchResultListener> mPoiResultListeners = new ArrayList<OnGotPoiSearchResultListener>();
	private final ArrayList<OnGotReverseGeoCodeResultListener> mGeoCodeResultListeners = new ArrayList<OnGotReverseGeoCodeResultListener>();
	private final ArrayList<OnAddressChoosedListener> mOnAddressChoosedListeners = new ArrayList<OnAddressChoosedListener>();
	private final ArrayList<OnAddressValidatedListener> mOnAddressValidatedListeners = new ArrayList<OnAddressValidatedListener>();
	
	public void addOnGotReverseGeoCodeListener(OnGotReverseGeoCodeResultListener listener)
	{
		// Null listeners and ones already registered (matched by equals) are skipped, so each
		// listener is notified at most once per result. The other add methods follow the same
		// rule.
		if(listener != null && !this.mGeoCodeResultListeners.contains(listener))
		{
			this.mGeoCodeResultListeners.add(listener);
		}
	}

	public void addOnGotSearchResultListener(OnGotPoiSearchResultListener listener)
	{
		if(listener != null && !this.mPoiResultListeners.contains(listener))
		{
			this.mPoiResultListeners.add(listener);
		}
	}

	public void addOnAddressChoosedListener(OnAddressChoosedListener listener)
	{
		if(listener != null && !this.mOnAddressChoosedListeners.contains(listener))
		{
			this.mOnAddressChoosedListeners.add(listener);
		}
	}

	public void addOnAddressValidateListener(OnAddressValidatedListener listener)
	{
		if(listener != null && !this.mOnAddressValidatedListeners.contains(listener))
		{
			this.mOnAddressValidatedListeners.add(listener);
		}
	}

	public void removeOnGotReverseGeoCodeListener(OnGotReverseGeoCodeResultListener listener)
	{
		// Because add rejects duplicates, removal drops the only matching entry. Null or
		// unregistered listeners are ignored.
		if(listener != null && this.mGeoCodeResultListeners.contains(listener))
		{
			this.mGeoCodeResultListeners.remove(listener);
		}
	}

	public void removeOnGotSearchResultListener(OnGotPoiSearchResultListener listener)
	{
		if(listener != null && this.mPoiResultListeners.contains(listener))
		{
			this.mPoiResultListeners.remove(listener);
		}
	}

	public void removeOnAddressChoosedListener(OnAddressChoosedListener listener)
	{
		if(listener != null && this.mOnAddressChoosedListeners.contains(listener))
		{
			this.mOnAddressChoosedListeners.remove(listener);
		}
	}

	public void removeOnAddressValidatedListener(OnAddressValidatedListener listener)
	{
		if(listener != null && this.mOnAddressValidatedListeners.contains(listener))
		{
			this.mOnAddressValidatedListeners.remove(listener);
		}
	}

	//return a copy of listener list
	protected final List<OnGotReverseGeoCodeResultListener> getCopyOfGeoCodeResultListeners()
	{	
		// ArrayList.clone is shallow: the list is new, but it holds the same listener objects. The
		// cast is unchecked because clone returns Object.
		return((ArrayList<OnGotReverseGeoCodeResultListener>)this.mGeoCodeResultListeners.clone());
	}
	
	//return a copy of listener list
	protected final List<OnGotPoiSearchResultListener> getCopyOfPoiSearchResultListeners()
	{
		return((ArrayList<OnGotPoiSearchResultListener>)this.mPoiResultListeners.clone());
	}	
	
	//return a copy of listener list
	protected final List<OnAddressChoosedListener> getCopyOfOnAddressChoosedListeners()
	{	
		return((ArrayList<OnAddressChoosedListener>)this.mOnAddressChoosedListeners.clone());
	}	
	
	//return a copy of listener list
	protected final List<OnAddressValidatedListener> getCopyOfOnAddressValidatedListeners()
	{	
		return((ArrayList<OnAddressValidatedListener>)this.mOnAddressValidatedListeners.clone());
	}
	
	public static int getAddressValidFlag(int validValue)
	{
		// Keeps only the top bit. The result is nonzero, and negative as an int, when the flag is
		// set, and 0 otherwise, so compare it with ADDR_VALID_FLAG or 0 rather than with > 0.
		return(validValue & ADDR_VALID_FLAG);
	}
	
	public static int getAddressValidValue(int validValue)
	{
		// Clears the top bit and keeps the rest; for example, 0x80000001 gives ADDR_NORMAL.
		return(validValue &  (~ADDR_VALID_FLAG));
	}
	
}
