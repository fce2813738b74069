/*
 * Lets the user pick one site on a Baidu map for a course and sale-info id pair. On resume the
 * page clears the map and copies mSelectedSite into the working choice mCurrentSite. It then asks
 * SiteRequest.getSelfOperatedSites asynchronously, and the result comes back by name to
 * onGotSiteList, which draws a marker per site and centres on the one nearest the user. Marker
 * taps move the working choice, and the left or right action bar button copies it back into
 * mSelectedSite before going back.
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
import com.baidu.mapapi.utils.DistanceUtil;
import com.evlanix.android.gui.FloatPopsupWindow;
import com.evlanix.android.gui.map.Utility;
import com.evlanix.android.gui.map.ViewPage;
import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.SiteRequest;
import com.evlanix.valtevo.view.SiteInfoFloatView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteChooserPage extends ViewPage implements BaiduMap.OnMarkerClickListener {

	/**
	 * A shared sentinel for "no site", compared by identity in updateRightBar; it has no id, so
	 * getSelectedSiteID returns -1 for it.
	 */
	public final static JSONObject EMPTY_OBJECT = new JSONObject();

	protected int mCourseId = 0;
	protected int mSaleInfoId = 0;
	protected Marker mSelectedMarker = null;
	protected SiteInfoFloatView mSiteInfoView = null;
	protected JSONObject mCurrentSite = null;
	protected JSONObject mSelectedSite = null;

	public SiteChooserPage() {
		mActionBarLayoutId = R.layout.action_bar_with_right_button;
		mRightImageButtonResourceId = R.drawable.tick_disabled;
		// Besides the map defaults, the constructor starts the location service so that a position
		// may be ready when the site list arrives.
		mZoomLevel = 12;
		Utility.startLocationService();
	}

	@Override
	public void onSetuptActionBar(final ActionBar actionBar) {
		getActivity().setTitle(getString(R.string.choose_lesson_location));
		super.onSetuptActionBar(actionBar);
	}

	public void setCourseInfoId(int courseId, int saleInfoId) {
		mCourseId = courseId;
		mSaleInfoId = saleInfoId;
	}

	public void setSelectedSite(JSONObject selectedSite) {
		mSelectedSite = selectedSite;
	}

	@Override
	public void onResumePage() {
		super.onResumePage();
		mMapView.setVisibility(View.VISIBLE);
		mBaiduMap.clear();
		mBaiduMap.setOnMarkerClickListener(this);
		mSelectedMarker = null;
		mCurrentSite = mSelectedSite;

		// The callback is named as a string, so renaming onGotSiteList breaks delivery of the site
		// list.
		DataCacheManager.sTheOne.ayncCall(SiteRequest.class, "getSelfOperatedSites",
				new Object[] { mCourseId, mSaleInfoId }, this, "onGotSiteList", true, true);

		this.updateRightBar();
	}

	public Object onGotSiteList(TaskListener.TaskMessage message) {
		// A message of type 2 carries the site JSONArray; every other type goes to the default web
		// task handler.
		if (message.getMessageType() == 2) {
			BDLocation bl = Utility.getLocatoin(0L);
			LatLng curLoc = null;
			
			if(bl != null)
			{
				curLoc = new LatLng(bl.getLatitude(), bl.getLongitude());
			}
			
			JSONArray rets = (JSONArray) message.getMessage();
			
			LatLng nearestPoint = null;
			double nearestDistance = 0;
			
			for (int i = 0; i < rets.length(); i++) {

				JSONObject ret = rets.optJSONObject(i);

				if (ret != null) {
					LatLng point = addSite(ret);
					
					// The first site seeds the nearest point, and only when the user location is
					// known do later sites compete by distance; for example, sites 3 km, 1 km and
					// 5 km away centre on the second. With no location the map centres on the
					// first site.
					if(nearestPoint == null)
					{
						nearestPoint = point;
						
						if(curLoc != null)
						{
							nearestDistance = DistanceUtil.getDistance(curLoc, point);
						}
						
					}
					else if(curLoc != null)
					{
						double tmpDistance = DistanceUtil.getDistance(curLoc, point);
						
						if(tmpDistance < nearestDistance)
						{
							nearestDistance = tmpDistance;
							nearestPoint = point;
						}
					}
					
				}
			}

			updateMyLocation();
			
			if(nearestPoint != null)
			{
				setCenter(nearestPoint);
			}
			
			return null;
		} else {
			return WebTaskListener.sDefault.onProcessTaskMessage(message);
		}
	}

	protected void updateMyLocation() {
		BDLocation bl = Utility.getLocatoin(0L);
		if (bl != null && mBaiduMap != null) {

			// The my-location layer is turned on only when a position is known, in NORMAL mode
			// with a fixed accuracy of 10.
			mBaiduMap.setMyLocationEnabled(true);

			mBaiduMap.setMyLocationConfigeration(
					new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));

			MyLocationData data = new MyLocationData.Builder().accuracy(10.0F).latitude(bl.getLatitude())
					.longitude(bl.getLongitude()).build();

			mBaiduMap.setMyLocationData(data);
		}
	}

	public LatLng addSite(JSONObject siteInfo) {
		LatLng point = new LatLng(siteInfo.optDouble("latitude"), siteInfo.optDouble("longitude"));
		Bundle bundle = new Bundle();
		// The site JSON is stored in the marker under "site" so that a tap can rebuild it in
		// onMarkerClick.
		bundle.putString("site", siteInfo.toString());
		boolean selected = false;

		// A site is drawn as selected when its id matches the working choice, and its marker is
		// kept so that a later tap on it counts as a deselect.
		if (mCurrentSite != null && siteInfo.optInt("id") == mCurrentSite.optInt("id")) {
			selected = true;
		}

		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(
				selected ? R.drawable.site_marker_selected : R.drawable.site_marker);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).extraInfo(bundle);
		Marker marker = (Marker) mBaiduMap.addOverlay(option);

		if (selected) {
			mSelectedMarker = marker;
		}

		return point;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		if (marker.getExtraInfo() != null) {

			// Tapping the selected marker again clears the choice to EMPTY_OBJECT in both fields,
			// which disables the tick; tapping another marker moves the highlight to it.
			if (mSelectedMarker == marker) {
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.site_marker);
				mSelectedMarker.setIcon(bitmap);

				mSelectedMarker = null;
				mCurrentSite = EMPTY_OBJECT;
				mSelectedSite = EMPTY_OBJECT;

				if (mSiteInfoView != null) {
					mSiteInfoView.closeImmediately();
				}
			} else {
				if (mSelectedMarker != null) {
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.site_marker);
					mSelectedMarker.setIcon(bitmap);
				}

				mSelectedMarker = marker;
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.site_marker_selected);
				marker.setIcon(bitmap);

				// The popup is created once and reused; when it closes, the locate button goes
				// back to its default layout.
				if (mSiteInfoView == null) {
					mSiteInfoView = new SiteInfoFloatView(getActivity());
					mSiteInfoView.addOnPopsupWindowClosedListener(new FloatPopsupWindow.OnPopupWindowClosedListener() {
						@Override
						public void onPopupWindowClosed() {
							mLocateImageButton.setLayoutParams(getDefaultLocateButtonLayoutParams());
						}
					});
				} else {
					mSiteInfoView.closeImmediately();
				}

				try {
					mCurrentSite = new JSONObject(marker.getExtraInfo().getString("site"));
					mSiteInfoView.setSiteInfo(mCurrentSite);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

				// The locate button is moved only after show, since its new margin is the popup's
				// window height.
				mSiteInfoView.show(mRootView);
				updateLocateButtonPosition();
			}

			this.updateRightBar();
		}
		return false;
	}

	/**
	 * Lifts the locate button above the popup by setting its bottom margin to the popup height;
	 * mSiteInfoView must already exist.
	 */
	private void updateLocateButtonPosition() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLocateImageButton
				.getLayoutParams();
		layoutParams.bottomMargin = mSiteInfoView.getWindowHeight();
		mLocateImageButton.setLayoutParams(layoutParams);
	}

	public void updateRightBar() {
		ImageButton ib = (ImageButton) getActivity().getActionBar().getCustomView()
				.findViewById(R.id.action_bar_right_image_button);

		// Only the EMPTY_OBJECT instance shows the disabled tick; null or any other object shows
		// the enabled one.
		ib.setImageResource(mCurrentSite == EMPTY_OBJECT ? R.drawable.tick_disabled : R.drawable.tick_enabled);
	}

	@Override
	protected void onAciontBarRightButtonClicked(View v) {
		doGoesBack();
	}

	@Override
	protected void onActionBarLeftButtonClicked(View v) {
		// The left button also commits the working choice, just as the right one does.
		doGoesBack();
	}

	@Override
	public boolean onGoPreviousPage() {
		if (mSiteInfoView != null) {
			mSiteInfoView.closeImmediately();
		}

		return super.onGoPreviousPage();
	}

	private void doGoesBack() {
		mSelectedSite = mCurrentSite;
		getPageActivity().goPreviousPage();
	}

	public JSONObject getSelectedSite() {
		return mSelectedSite;
	}

	public int getSelectedSiteID() {
		// Gives -1 when nothing was chosen or when the chosen object has no id.
		return mSelectedSite != null ? mSelectedSite.optInt("id", -1) : -1;
	}
}
