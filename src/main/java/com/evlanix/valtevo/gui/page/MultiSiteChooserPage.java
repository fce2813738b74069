/*
 * Lets the user pick several sites on a Baidu map and collects them as JSON site objects. Each
 * marker carries its site JSON under the bundle key "site", and mSelectedMarkers holds the markers
 * that are currently chosen. getSelectedSiteList rebuilds the site list from those markers. A site
 * starts as selected when it is in the list handed to setSelectedSiteList. The tick button is
 * enabled only while at least one marker is chosen. Leaving without confirming clears the choice.
 */
package com.evlanix.valtevo.gui.page;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.evlanix.android.gui.FloatPopsupWindow;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.SiteInformation;
import com.evlanix.valtevo.view.SiteInfoFloatView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment
public class MultiSiteChooserPage extends SiteFilterChooserPage {

	protected List<Marker> mSelectedMarkers = new ArrayList<Marker>();
	protected List<JSONObject> mSelectedSites = null;
	protected boolean mSelectedFinished = false;

	@Override
	public void initSitesOnMap() {
		super.initSitesOnMap();
		if (mSelectedSites == null) {
			mLocateImageButton.performClick();
		}
	}

	@Override
	public void onResumePage() {
		mMapView.setVisibility(View.VISIBLE);
		mBaiduMap.clear();
		mBaiduMap.setOnMarkerClickListener(this);
		// The single selected site is cleared so that isSelected checks the mSelectedSites list
		// while markers are re-added; the marker list is emptied first because addSite fills it
		// again.
		mSelectedSite = null;
		mSelectedMarker = null;
		mSelectedMarkers.clear();
		initSitesOnMap();
	}

	@Override
	public void onSetuptActionBar(final ActionBar actionBar) {
		getActivity().setTitle(getString(R.string.choose_lesson_location));
		super.onSetuptActionBar(actionBar);

		ImageButton rightButton = getRightImageButton();
		if (rightButton != null) {
			// Starts disabled until updateRightBar sees a chosen marker.
			rightButton.setEnabled(false);
		}
	}

	@Override
	public void addSite(final SiteInformation siteInformation) {
		LatLng point = siteInformation.getLatLng();
		Bundle bundle = new Bundle();
		bundle.putString("site", siteInformation.toJsonObject().toString());
		boolean selected = isSelected(siteInformation.getId());
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(
				selected ? R.drawable.site_marker_selected : R.drawable.site_marker);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).extraInfo(bundle);
		Marker marker = (Marker) mBaiduMap.addOverlay(option);

		// Each preselected site recentres the map, so the last preselected site added ends up in
		// the centre.
		if (selected) {
			mSelectedMarkers.add(marker);
			setCenter(siteInformation.getLatLng());
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker != null && marker.getExtraInfo() != null) {
			// A tap toggles membership in mSelectedMarkers, and the info popup always shows the
			// tapped site, including one that was just unselected.
			if (isMarkerSelected(marker)) {
				unSelectMarker(marker);
			} else {
				selectMarker(marker);
			}

			if (mSiteInfoView == null) {
				mSiteInfoView = new SiteInfoFloatView(getActivity());
				mSiteInfoView.addOnPopsupWindowClosedListener(new FloatPopsupWindow.OnPopupWindowClosedListener() {
					@Override
					public void onPopupWindowClosed() {
						mLocateImageButton.setLayoutParams(mLocateButtonLayoutParams);
					}
				});
			} else {
				mSiteInfoView.closeImmediately();
			}

			try {
				mSelectedSite = new JSONObject(marker.getExtraInfo().getString("site"));
				mSiteInfoView.setSiteInfo(mSelectedSite);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			updateRightBar();
			mSiteInfoView.show(mRootView);
			updateLocateButtonPosition();
		}

		// Returning false lets the map go on with its own marker click handling.
		return false;
	}

	protected void selectMarker(Marker marker) {
		if (marker == null) {
			return;
		} else {
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.site_marker_selected);
			marker.setIcon(bitmap);
			mSelectedMarkers.add(marker);
		}
	}

	protected void unSelectMarker(Marker marker) {
		if (marker == null) {
			return;
		} else {
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.site_marker);
			marker.setIcon(bitmap);
			mSelectedMarkers.remove(marker);
		}
	}

	protected boolean isMarkerSelected(Marker marker) {
		return mSelectedMarkers.contains(marker);
	}

	@Override
	protected boolean isSelected(int id) {
		// A non-null mSelectedSite is checked on its own and the list is ignored; ids are compared
		// with optInt, so a missing id counts as 0.
		if (mSelectedSite != null) {
			return mSelectedSite.optInt("id") == id;
		} else if (mSelectedSites != null) {

			for (JSONObject site : mSelectedSites) {
				if (site.optInt("id") == id) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void updateRightBar() {
		ImageButton ib = (ImageButton) getActivity().getActionBar().getCustomView()
				.findViewById(R.id.action_bar_right_image_button);
		ib.setImageResource(mSelectedMarkers.size() == 0 ? R.drawable.tick_disabled : R.drawable.tick_enabled);
		ib.setEnabled(mSelectedMarkers.size() == 0 ? false : true);
	}

	public void setSelectedSiteList(List<JSONObject> selectedSites) {
		mSelectedSites = selectedSites;
	}

	@Override
	protected void onAciontBarRightButtonClicked(View v) {
		// getSelectedSiteList also overwrites mSelectedSites with the markers' current sites.
		if (getSelectedSiteList().size() == 0) {
			Toast.makeText(getActivity(), R.string.my_lesson_open_lesson_need_choose_one_site, Toast.LENGTH_LONG)
					.show();
		}

		else {

			if (mSiteInfoView != null) {
				mSiteInfoView.closeImmediately();
			}

			// The flag tells onGoPreviousPage that this exit was confirmed, so the chosen markers
			// are kept.
			mSelectedFinished = true;
			getPageActivity().goPreviousPage();
		}
	}

	@Override
	public boolean onGoPreviousPage() {
		if (!mSelectedFinished) {
			// Leaving without confirming drops the choice, so a later getSelectedSiteList returns
			// an empty list.
			mSelectedMarkers.clear();
		}

		mSelectedFinished = false;

		return super.onGoPreviousPage();
	}

	public List<JSONObject> getSelectedSiteList() {
		List<JSONObject> selectedSites = new ArrayList<JSONObject>();
		for (Marker marker : mSelectedMarkers) {
			try {
				// A marker whose stored JSON fails to parse is left out of the result rather than
				// stopping the loop.
				selectedSites.add(new JSONObject(marker.getExtraInfo().getString("site")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		mSelectedSites = selectedSites;
		return mSelectedSites;
	}

}
