/*
 * Draws one range site on a Baidu map as a filled circle plus an optional center marker, and lets
 * an editor change its radius, type and center while keeping the site info in step. initialize()
 * must run once before addRangeSiteOnMap, because it loads the shared fill colors and marker icons
 * that every instance picks from. Each view holds the live site info it edits and a clone taken at
 * construction or after a successful save. reset() restores from that clone and
 * hasUnsavedChanges() compares against it. Saving or deleting a stored site goes through
 * RangeSitesInformation, whose callbacks then update the overlays and local state.
 */
package com.evlanix.valtevo.view.sites;

import android.content.res.Resources;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.evlanix.android.app.Application;
import com.evlanix.android.utils.T;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.interfaces.RangeSiteCircleViewOperator;
import com.evlanix.valtevo.model.beans.RangeSitesInformation;
import com.evlanix.valtevo.task.RetrieveInfoTask;

public class RangeSiteCircleView implements RangeSiteCircleViewOperator {

	/**
	 * Markers sit at this z-index and circles one below it, so a center marker is drawn above its
	 * own circle.
	 */
	public static final int Z_ORDER_OF_VIEW = 100;
	
	/**
	 * used to record the value of resources after initialize() method called
	 */
	static int sFreeCircleColor = 0x232592e3, sFreeCircleColorSelected = 0x662592e3, sFeeCircleColor = 0x23ff911a, sFeeCircleColorSelected = 0x66ff911a;
	/**
	 * These icons stay null until initialize() runs; pickupBitmapDescriptor hands them out as they
	 * are.
	 */
	static BitmapDescriptor sFreeRangeSiteCenterMarkerDescriptor = null, sFeeRangeSiteCenterMarkerDescriptor = null;
	/**
	 * Makes initialize() run its body once, and lets addRangeSiteOnMap refuse to work before it
	 * has run.
	 */
	static boolean sInitialized = false;
	
	/**
	 * Colors from the app resources overwrite the built-in ARGB defaults. If getResources()
	 * returns null, the defaults stay, but the icons are still loaded and the flag is still set.
	 */
	public static void initialize(){
		if (!sInitialized){
			Resources res = Application.instance().getResources();
			if (res != null){
				sFreeCircleColor = res.getColor(R.color.free_range_site_area_fill_color);
				sFreeCircleColorSelected = res.getColor(R.color.free_range_site_area_selected_fill_color);
				sFeeCircleColor = res.getColor(R.color.fee_range_site_area_fill_color);
				sFeeCircleColorSelected = res.getColor(R.color.fee_range_site_area_selected_fill_color);
			}
			sFreeRangeSiteCenterMarkerDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_free_range_site_center_mark);
			sFeeRangeSiteCenterMarkerDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_fee_range_site_center_mark);
			
			sInitialized |= true;
		}
	}
	
	RangeSitesInformation sitesInfomation;
	RangeSitesInformation cloneOfsitesInfomation;
	Circle circle;
	Marker marker;
	
	public RangeSiteCircleView(RangeSitesInformation sites_info){
		sitesInfomation = sites_info;
		// The clone is the baseline for reset() and hasUnsavedChanges(); edits only ever touch
		// sitesInfomation. A null sites_info throws here, because clone() is called on it.
		cloneOfsitesInfomation = sitesInfomation.clone();
	}
	
	/**
	 * add range site circle and, optionally, its center marker to specified baidu map
	 * @param map: map to add to; null is returned when it is null
	 * @param sites_info: range site info to use
	 * @param isFocus: whether the circle uses the selected fill color
	 * @param withCenterMark: whether the center marker is added
	 */
	public static RangeSiteCircleView addRangeSiteOnMap(BaiduMap map, RangeSitesInformation sites_info, boolean isFocus, boolean withCenterMark){
		// Fails fast, since otherwise the colors would be the defaults and the icons null.
		if (!sInitialized)
			throw new RuntimeException("You should call initialize before use this!");
		
		RangeSiteCircleView siteView;
		
		// A null map yields a null view rather than an exception, so callers must check the
		// result.
		if (map == null){
			siteView = null;
		}else{
			siteView = new RangeSiteCircleView(sites_info);
			
			// add circle view
			OverlayOptions option = getCircleOptions(sites_info);
			((CircleOptions) option).fillColor(pickupFillColor(sites_info, isFocus));
			// The overlay is cast to Circle because CircleOptions were passed in. Keeping it lets
			// the later setters move or recolor this same overlay instead of adding a new one.
			siteView.circle = (Circle) map.addOverlay(option);
			siteView.circle.setZIndex(Z_ORDER_OF_VIEW - 1);
			
			// When withCenterMark is false, marker stays null for this view.
			if (withCenterMark){
				// add marker view
				option = getMarkerOptions(sites_info);
				siteView.marker = (Marker) map.addOverlay(option);
				siteView.marker.setZIndex(Z_ORDER_OF_VIEW);
			}

		}
		return siteView;
	}
	
	/**
	 * The anchor (0.5, 0.5) puts the icon's middle on the site position, so it sits on the
	 * circle's center. Null info gives null options.
	 */
	protected static MarkerOptions getMarkerOptions(RangeSitesInformation sitesInfo){
		MarkerOptions options = null;
		
		if (sitesInfo != null){
			options = new MarkerOptions().anchor(.5f, .5f)
					.position(sitesInfo.getLatLng())
					.icon(pickupBitmapDescriptor(sitesInfo));
		}
		
		return options;
	}
	
	/**
	 * Sets only the center and radius; the caller adds the fill color. Null info gives null
	 * options.
	 */
	protected static CircleOptions getCircleOptions(RangeSitesInformation sitesInfo){
		CircleOptions options = null;
		
		if (sitesInfo != null){
			options = new CircleOptions().center(sitesInfo.getLatLng())
					.radius(sitesInfo.getRadius());
		}
		
		return options;
	}
	
	/**
	 * Picks one of four colors by type and selection; for example, a free site that is selected
	 * gets sFreeCircleColorSelected. sitesInfo must not be null.
	 */
	protected static int pickupFillColor(RangeSitesInformation sitesInfo, boolean isSelected){
		if (sitesInfo.isFree()){
			return isSelected ? sFreeCircleColorSelected: sFreeCircleColor;
		}else{
			return isSelected ? sFeeCircleColorSelected: sFeeCircleColor;
		}
	}
	
	/**
	 * Null info falls through to the fee icon, as does any site whose isFree() is false.
	 */
	protected static BitmapDescriptor pickupBitmapDescriptor(RangeSitesInformation sitesInfo){
		BitmapDescriptor bitmap;
		
		if (sitesInfo != null && sitesInfo.isFree()){
			bitmap = sFreeRangeSiteCenterMarkerDescriptor;
		}else{
			bitmap = sFeeRangeSiteCenterMarkerDescriptor;
		}
		
		return bitmap;
	}
	
	
	@Override
	public void setRange(int radius) {
		// Updates both the model and the overlay, so the drawn circle and the value to be saved
		// agree.
		sitesInfomation.setRadius(radius);
		circle.setRadius(radius);
	}

	@Override
	public void setAsFree() {
		// The type is written before the icon is picked, so pickupBitmapDescriptor sees the new
		// isFree() result. The fill is set to the selected free color whatever the current
		// selection is.
		sitesInfomation.setSite_type(100);
		marker.setIcon(pickupBitmapDescriptor(sitesInfomation));
		circle.setFillColor(sFreeCircleColorSelected);
	}

	@Override
	public void setAsFee() {
		sitesInfomation.setSite_type(101);
		marker.setIcon(pickupBitmapDescriptor(sitesInfomation));
		circle.setFillColor(sFeeCircleColorSelected);
	}

	@Override
	public void setCenter(LatLng latLon, String address) {
		// Stores the address and coordinates in the model, then moves the circle to latLon and the
		// marker to the position rebuilt from the stored latitude and longitude.
		sitesInfomation.setAddress(address);
		sitesInfomation.setLatitude(latLon.latitude);
		sitesInfomation.setLongitude(latLon.longitude);
		circle.setCenter(latLon);
		marker.setPosition(sitesInfomation.getLatLng());
	}
	
	@Override
	public void delete(final OnRangeSiteCircleViewDeletedListener listener) {
		// A site that was never saved exists only on the map, so removing its overlays and
		// flagging it deleted is enough, and the listener is called at once.
		if (!sitesInfomation.isSaved()){
			//删除本地的地图View即可
			deleteSelfViews();
			setSelfAsDeleted();
			if (listener != null)
				listener.OnRangeSiteCircleViewDeleted();
		}else{
			// Handles the result of a delete by id. A null result means failure: the overlays and
			// flags stay as they were and only a toast is shown.
			class OnDeletedListener implements RetrieveInfoTask.OnRetrieveFinishedListener<RangeSitesInformation>{

				@Override
				public void onRetrieveFinished(RangeSitesInformation sitesInfo) {
					if (sitesInfo != null){
						deleteSelfViews();
						setSelfAsDeleted();
						RangeSitesInformation.clearloadedRangeSites();
						if (listener != null)
							listener.OnRangeSiteCircleViewDeleted();
						
						T.showShort("delete successful!");
					}else{
						T.showShort("delete failed! please try again later!");
					}
				}
				
			}
			
			RangeSitesInformation.deleteRangeInfomation(sitesInfomation.getId(), new OnDeletedListener());
		}
	}
	
	protected void deleteSelfViews(){
		// Any exception from remove() is swallowed, so a null or already removed overlay does not
		// stop the delete flow.
		try{
			circle.remove();
			marker.remove();
		}catch(Exception e){}
	}
	
	protected void setSelfAsDeleted(){
		// Both copies are flagged, so the baseline used by reset() and hasUnsavedChanges() also
		// reads as deleted.
		sitesInfomation.setAsDelete();
		cloneOfsitesInfomation.setAsDelete();
	}

	@Override
	public void update(final OnRangeSiteCircleViewUpdatedListener listener) {
		// On success, the saved id is copied back and a fresh clone is taken, which makes the
		// current state the new baseline. On failure nothing changes except a toast.
		class OnUpdatedListener implements RetrieveInfoTask.OnRetrieveFinishedListener<RangeSitesInformation>{

			@Override
			public void onRetrieveFinished(RangeSitesInformation sitesInfo) {
				if (sitesInfo != null){
					RangeSitesInformation.clearloadedRangeSites();
					sitesInfomation.setId(sitesInfo.getId());
					cloneOfsitesInfomation = sitesInfomation.clone();
					if (listener != null)
						listener.onRangeSiteCircleViewUpdated();
					
					T.showShort("update successful!");
				}else{
					T.showShort("update failed! please try again later!");
				}
			}
			
		}
		
		// Sends the live info with all its edits, not the baseline clone.
		RangeSitesInformation.saveRangeInfomation(sitesInfomation, new OnUpdatedListener());
	}
	
	@Override
	public RangeSitesInformation getRangeSitesInfomation() {
		return sitesInfomation;
	}

	@Override
	public void reset() {
		// An unsaved site is deleted, not restored.
		if (!sitesInfomation.isSaved()){
			delete(null);
		}else{
			// Clones again so later edits cannot touch the baseline, then pushes every field back
			// to the overlays. The fill returns to the unselected color.
			sitesInfomation = cloneOfsitesInfomation.clone();
			circle.setRadius(sitesInfomation.getRadius());
			circle.setCenter(sitesInfomation.getLatLng());
			circle.setFillColor(pickupFillColor(sitesInfomation, false));
			marker.setIcon(pickupBitmapDescriptor(sitesInfomation));
			marker.setPosition(sitesInfomation.getLatLng());
		}
	}

	public RangeSiteCircleViewOperator getCircleViewOperator() {
		return this;
	}
	
	@Override
	public void setSelected(boolean isSelected){
		circle.setFillColor(pickupFillColor(sitesInfomation, isSelected));
	}
	
	@Override
	public boolean hasUnsavedChanges(){
		// Any difference from the baseline counts as unsaved. With no difference, the site counts
		// as unsaved only if it was never saved; for example, a newly added, unedited site still
		// returns true.
		return sitesInfomation.equals(cloneOfsitesInfomation)? !sitesInfomation.isSaved(): true; 
	}
	
	@Override
	public boolean hasSaved() {
		return sitesInfomation.isSaved();
	}
	
}
