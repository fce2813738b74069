/*
 * Shows a Baidu map where the user picks one site from a supplied list of SiteInformation entries.
 * On each resume the map is cleared and one marker is drawn per site, with that site's JSON stored
 * in the marker's bundle; the map then recentres on the marker whose id matches the preselected
 * site. Clicking a marker toggles the selection, swaps marker icons, fills and shows a floating
 * info view, and lifts the locate button above that view. The action bar tick is enabled only
 * while a site is selected. Callers hand in the list and an optional preselection through the
 * setters before the page resumes, and read the choice back through getSelectedSite.
 */
package com.evlanix.valtevo.gui.page;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.evlanix.android.gui.FloatPopsupWindow;
import com.evlanix.android.gui.map.Utility;
import com.evlanix.android.gui.map.ViewPage;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.SiteInformation;
import com.evlanix.valtevo.view.SiteInfoFloatView;

import java.util.List;

import org.json.JSONObject;

public class SiteFilterChooserPage extends ViewPage implements BaiduMap.OnMarkerClickListener {
	
	/**
	 * Created on the first marker selection and reused after that; it stays null until then, so
	 * every use checks for null.
	 */
	protected SiteInfoFloatView mSiteInfoView = null;
	/**
	 * Marker that currently shows the selected icon; it is reset on each initMap because clearing
	 * the map removes all overlays.
	 */
	protected Marker mSelectedMarker = null;
	
	/**
	 * Only its "id" field is compared against the sites when markers are drawn.
	 */
	protected JSONObject mSelectedSite = null;
	List<SiteInformation> mSiteInformations;

	public SiteFilterChooserPage() {
		mActionBarLayoutId = R.layout.action_bar_with_right_button;
		mRightImageButtonResourceId =  R.drawable.tick_enabled;
		
		mZoomLevel = 12;
		// The location service starts at construction, so a fix may already exist when
		// updateMyLocation runs.
		com.evlanix.android.gui.map.Utility.startLocationService();
	}	
	
	@Override
	public void onResumePage() {
		super.onResumePage();
		
		initMap();
	}
	
	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		getActivity().setTitle(getString(R.string.choose_lesson_location));
		
		super.onSetuptActionBar(actionBar);
	}
	
	private void initMap() {
		mMapView.setVisibility(View.VISIBLE);
		
		// Removes the markers from the previous resume, which is why the stale marker reference is
		// dropped just below.
		mBaiduMap.clear();
		mBaiduMap.setOnMarkerClickListener(this);
		mSelectedMarker = null;
		
		initSitesOnMap();        		
	}

	/**
	 * Does nothing until setSiteInformations has supplied a list; an empty list still updates
	 * my-location and may trigger a locate.
	 */
	public void initSitesOnMap() {
		if(mSiteInformations != null) {
			for(int i = 0; i < mSiteInformations.size(); ++ i)
				addSite(mSiteInformations.get(i));
			
			updateMyLocation();
			// With no preselected site, the locate click centres on the user; with one, addSite
			// has already centred on it.
			if(mSelectedSite == null) {
				mLocateImageButton.performClick();
			}
				
		}
	}
	
	protected void updateMyLocation() {
		BDLocation bl = com.evlanix.android.gui.map.Utility.getLocatoin(0L);
		// A null fix leaves the my-location layer off.
		if(bl != null) {
			mBaiduMap.setMyLocationEnabled(true);
			
			mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
			
			// Accuracy is fixed at 10 rather than taken from the fix.
			MyLocationData data = new MyLocationData.Builder()
        		.accuracy(10.0f)
        		.latitude(bl.getLatitude())
        		.longitude(bl.getLongitude())
        		.build();
				
			mBaiduMap.setMyLocationData(data);
		}		
	}
	
	public void addSite(SiteInformation siteInformation) { 		
		
		LatLng point = siteInformation.getLatLng();
		
		Bundle bundle = new Bundle();
		// onMarkerClick parses this "site" entry back, so the key must match there.
		bundle.putString("site", siteInformation.toJsonObject().toString());
		
		boolean selected = isSelected(siteInformation.getId());
		
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(selected ?
				R.drawable.site_marker_selected : R.drawable.site_marker);
		
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).extraInfo(bundle);
		Marker marker = ( Marker) mBaiduMap.addOverlay(option);
		
		// If several sites share the selected id, the last one drawn becomes mSelectedMarker and
		// the map centre.
		if(selected) {
			mSelectedMarker = marker;			
			setCenter(siteInformation.getLatLng());
		}
		
	}
	
	/**
	 * Markers without extra info are ignored. Clicking the selected marker deselects it and closes
	 * the view; clicking another marker moves the selection, closes any open view, reparses the
	 * marker's JSON and reopens the view.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) { 
		if (marker.getExtraInfo() != null) {
			if(mSelectedMarker == marker) { 
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.site_marker);
				mSelectedMarker.setIcon(bitmap);
				
				mSelectedMarker = null;
				mSelectedSite = null;
				
				if(mSiteInfoView != null) {
					mSiteInfoView.closeImmediately();
				}
				
			}
			else {
				if(mSelectedMarker != null) {
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.site_marker);
					mSelectedMarker.setIcon(bitmap);
				}
				
				mSelectedMarker = marker;			

				final BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.site_marker_selected);
				marker.setIcon(bitmap); 
				
				if(mSiteInfoView == null) {
					mSiteInfoView = new SiteInfoFloatView(getActivity());
					mSiteInfoView.addOnPopsupWindowClosedListener(new FloatPopsupWindow.OnPopupWindowClosedListener() {
						@Override
						public void onPopupWindowClosed() {
							// Undoes updateLocateButtonPosition once the view closes.
							mLocateImageButton.setLayoutParams(getDefaultLocateButtonLayoutParams());
						}
					});
				}
				else {
					mSiteInfoView.closeImmediately();
				}
				
				try {
					mSelectedSite = new JSONObject(marker.getExtraInfo().getString("site"));
					mSiteInfoView.setSiteInfo(mSelectedSite);
				} catch (Exception e) { 
					// A parse failure is rethrown unchecked, before the view is shown.
					throw new RuntimeException(e);
				} 
				mSiteInfoView.show(mRootView);
				
				updateLocateButtonPosition();
			}
			
			updateRightBar();
		}
		return false;
	}	

	public void updateRightBar() { 
		// Relies on the action bar layout set in the constructor, which holds the right image
		// button.
		ImageButton ib = (ImageButton)getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_right_image_button);
				
		ib.setImageResource(mSelectedSite == null ? R.drawable.tick_disabled : R.drawable.tick_enabled);
	}
	
    protected void updateLocateButtonPosition() {    	
    	FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mLocateImageButton.getLayoutParams();
    	// With the bottom margin equal to the popup height, the button sits just above the view.
    	layoutParams.bottomMargin = mSiteInfoView.getWindowHeight();
    	
    	mLocateImageButton.setLayoutParams(layoutParams);
    }
      
	/**
	 * Both buttons only go back; the choice stays in mSelectedSite for getSelectedSite.
	 */
	@Override
	protected void onAciontBarRightButtonClicked(View v) {
		doGoesBack();
	}

	@Override
	protected void onActionBarLeftButtonClicked(View v) {
		doGoesBack();
	}
	
	@Override
	public boolean onGoPreviousPage() {
		if(mSiteInfoView != null) {
			mSiteInfoView.closeImmediately();
		}
		
		return super.onGoPreviousPage();
	}
	
	private void doGoesBack() { 
		
		getPageActivity().goPreviousPage();
	}
	
	protected boolean isSelected(int id) { 
		// optInt returns 0 for a missing "id", so a site with id 0 matches a JSON that has no id.
		return mSelectedSite != null && mSelectedSite.optInt("id") == id;
	}

	public JSONObject getSelectedSite() {
		return mSelectedSite;
	}

	public void setSelectedSite(JSONObject selectedSite) {
		this.mSelectedSite = selectedSite;
	}
	
	public void setSiteInformations(List<SiteInformation> informations){
		mSiteInformations = informations;
	}
}
