/*
 * Shows the cities returned by the "getEnabledCities" request on SiteRequest as a list, checks the
 * row of the current city and scrolls it to the middle of the list. Tapping a row passes that
 * row's city id to a check. Picking the current city again finishes at once. Picking another city
 * makes it current through DistrictManager, then asks SetupCurrentCityTask whether it is enabled.
 * If enabled, the page notifies the list, posts a city-changed event, refreshes site info and goes
 * back; if not, it restores the old city. DistrictManager's current city is the shared state that
 * the row checkmarks, the scroll target and the click handler all read.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.android.locale.LocaleUtils;
import com.evlanix.district.DistrictManager;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.HttpBaseAapter;
import com.evlanix.valtevo.events.Events;
import com.evlanix.valtevo.model.SiteManager;
import com.evlanix.valtevo.model.SiteRequest;
import com.evlanix.valtevo.task.SetupCurrentCityTask;
import com.evlanix.valtevo.view.CommonListSelectorItem;
import com.evlanix.valtevo.view.CommonListSelectorItem_;
import com.evlanix.net.JSONUtility;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment
public class CurrentCityChoosePage extends ActionBarPage {

	@ViewById ListView enabledCitiesListview;
	
	/**
	 * Created on the first resume and kept afterwards, so later resumes reuse it and only reload
	 * it.
	 */
	EnabledCitiesListAdapter adapter;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_current_city_choose, null);
	}
	
	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		getActivity().setTitle(R.string.main_page_choose_enabled_city);
		super.onSetuptActionBar(actionBar);
	}
	
	@Override
	public void onResumePage() {
		super.onResumePage();
		// Setup must run first, because refreshListView does nothing while the adapter is still
		// null.
		setupEnabledCitiesListView();
		refreshListView();
	}
	
	protected void refreshListView() {
		if (adapter != null)
			adapter.load(true);
	}
	
	protected void setupEnabledCitiesListView() {	
		if (adapter == null)
			adapter = new EnabledCitiesListAdapter(Application.getCurrentActivity()); 
		
		if (enabledCitiesListview != null) {
			enabledCitiesListview.setAdapter(adapter);
			enabledCitiesListview.setOnItemClickListener( new AdapterView.OnItemClickListener() {
	        	 @Override
	             public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	        		 // The id argument is getItemId's value, the city's JSON "id", not the row
	        		 // position.
	        		 validateCityIdEnableOrNot((int)id);
	             }
	         });  
		}
	}
	
	private void updateWhenCityIdOK() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
		EventBus.getDefault().post(new Events.OnCurrentCityChangedEvent());	
		SiteManager.sTheOne.refreshSitesInfoAsync();	
		PageActivity.goPreviousPage();
	}
	
	private void validateCityIdEnableOrNot(int cityId) {
		// Saved so that a city the check rejects can be switched back.
		final int oldCurCityId = DistrictManager.sTheOne.getCurrentCity().getId();
		if (cityId == oldCurCityId)
			updateWhenCityIdOK();
		else if (cityId >= 0) {
			// The new city becomes current before the check; the listener puts the saved id back
			// when the check reports the city disabled.
			DistrictManager.sTheOne.setCurrentCityById(cityId);
			SetupCurrentCityTask.sTheOne.checkCurrentCityEnabled(new SetupCurrentCityTask.OnCheckCurrentCityResultListener() {
				@Override
				public void onCheckCurrentCityResult(boolean enable) {
					if (enable)
						updateWhenCityIdOK();
					else {
						DistrictManager.sTheOne.setCurrentCityById(oldCurCityId);
					}
				}
			}, true);
		}
	}
	
	protected void scrollToPos(final int targetPos) {
		if (enabledCitiesListview != null) {
			// An offset of half the list height puts the row's top at the vertical middle; with an
			// 800 px list it lands 400 px from the top.
			enabledCitiesListview.setSelectionFromTop(targetPos, enabledCitiesListview.getHeight() / 2);
		}
	}
	
	public class EnabledCitiesListAdapter extends HttpBaseAapter {

		/**
		 * Replaced as a whole on each successful load.
		 */
		final List<JSONObject>  enableCities = new ArrayList<JSONObject>();
		public EnabledCitiesListAdapter(Context context) {
			super(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommonListSelectorItem item = null;
			// Only a recycled view of the same item type is reused; anything else gets a freshly
			// built item.
			if (convertView != null && convertView instanceof CommonListSelectorItem)
				item = (CommonListSelectorItem)convertView;
			else
				item =  CommonListSelectorItem_.build(mContext);
	
			item.setText(getItemCaption(position));
			// Exactly the row whose id equals the current city's id is checked.
			item.setChecked((getItemId(position) == DistrictManager.sTheOne.getCurrentCity().getId()) );
			return item;
		}
		
		@Override
		public RequestInfo createRequestInfo() {
			RequestInfo info = new RequestInfo();
			info.mLoader = SiteRequest.class;
			info.mLoadFunName = "getEnabledCities";
			info.mParams = null;
			return info;
		}
		
		@Override
		public int getLoadedCount() {
			return enableCities.size();
		}

		@Override
		public Object getLoadedItem(int index) {
			return enableCities.get(index);
		}

		@Override
		public long getItemId(int position) {
			return ((JSONObject)getItem(position)).optInt("id");
		}

		public String getItemCaption(int position) {
			// A Chinese locale reads "name" and any other reads "en_name"; optString yields an
			// empty string when the key is absent.
			return ((JSONObject)getItem(position)).optString(LocaleUtils.isLocaleChina() ? "name" : "en_name");
		}
		
		@Override
		public void onLoaded(Object data) {			
			final JSONArray citiesArray = (JSONArray)data;
			// Null data leaves the previously loaded cities in place.
			if (citiesArray != null) {
				final List<JSONObject> cities = JSONUtility.toArrayList((JSONArray)citiesArray);
				enableCities.clear();
				enableCities.addAll(cities);
				invokeAutoScrollToSelected(cities);
			}
		}
		
		private void invokeAutoScrollToSelected(List<JSONObject> cities) {
			// -1 means the current city is not in the list, so no scroll is scheduled.
			int index = -1;
			for (int i = 0; i < cities.size(); i++) {
				JSONObject cityObj = cities.get(i);
				if (cityObj.optInt("id") == DistrictManager.sTheOne.getCurrentCity().getId()) {
					index = i;
					break;
				}
			}
					
			if (index >= 0) {
				final int targetPos = index;
				// A main-looper handler makes scrollToPos run on the UI thread 200 ms later,
				// whatever thread onLoaded ran on.
				final Handler handler = new Handler( Looper.getMainLooper() );//only UI thread runnable
		        handler.postDelayed(new Runnable() {
		            public void run() {
		            	scrollToPos(targetPos);
		            } 
		         }, 200);			
			}
		}
	}
}
