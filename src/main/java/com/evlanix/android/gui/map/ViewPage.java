/*
 * A page that shows a Baidu MapView and keeps its zoom level across pages through PreferenceUtil.
 * onCreatePageView inflates the layout, wires the optional locate button to centerByGps, and
 * registers the page for map status changes so that mZoomLevel follows the user's zoom. onPause
 * then saves that zoom. setCenter and centerByGps move the camera to a point at the current zoom,
 * the latter using the cached fix from Utility. The MapView receives pause, resume and destroy
 * calls and is released in onDestroyView.
 */
package com.evlanix.android.gui.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.evlanix.android.R;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.preference.PreferenceUtil;

public class ViewPage extends ActionBarPage implements
		com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener {
	protected static final String PREFERENCE_KEY_ZOOM_LEVEL = "ViewPage_zoom_level";

	protected int mResId = R.layout.fragment_mapview;

	protected View mRootView = null;

	protected MapView mMapView;

	protected BaiduMap mBaiduMap;

	protected LatLng mCenterPoint = null;

	/**
	 * Read once when the page object is created, with 14 used when nothing is stored.
	 */
	protected float mZoomLevel = PreferenceUtil.getFloatByKey(
			PREFERENCE_KEY_ZOOM_LEVEL, 14);

	protected boolean hasLocateButton = true;

	protected FrameLayout.LayoutParams mLocateButtonLayoutParams;

	protected ImageView mLocateImageButton = null;

	protected FrameLayout.LayoutParams getDefaultLocateButtonLayoutParams() {
		return mLocateButtonLayoutParams;
	}

	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
								 Bundle b) {
		mRootView = inflater.inflate(mResId, container, false);
		mMapView = (MapView) mRootView.findViewById(R.id.baidu_map_view);
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.showZoomControls(false);

		mLocateImageButton = (ImageView) mRootView
				.findViewById(R.id.locateButton);
		// The layout may have no locate button, in which case no handler is set.
		if (null != mLocateImageButton)
			mLocateImageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					centerByGps();
				}
			});

		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapStatusChangeListener(this);

		return mRootView;
	}

	/**
	 * 将地图移动到最后定位到的位置
	 */
	public void centerByGps() {
		// A lifetime of 0 accepts the last fix however old it is; without any fix, the map does
		// not move.
		BDLocation bl = Utility.getLocatoin(0);
		if (null != bl) {
			setCenter(new LatLng(bl.getLatitude(), bl.getLongitude()));
		}
	}

	public void setCenter(final LatLng locationPoint) {
		mCenterPoint = locationPoint;
		// Posted to the UI thread so that background callers can use it. The runnable reads
		// mCenterPoint when it runs, so the latest setCenter call wins.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
						mCenterPoint, mZoomLevel);
				mBaiduMap.animateMapStatus(u);
			}
		});
	}

	/**
	 * 当整个窗口暂停的时候需要调用本函数已达到节省资源的目的。
	 */
	public void onPause() {
		super.onPause();
		mMapView.onPause();
		// Saves the zoom tracked from status changes, so the next page created starts at that
		// level.
		PreferenceUtil.putFloat(PREFERENCE_KEY_ZOOM_LEVEL, mZoomLevel);
	}

	/**
	 * 重新恢复整个地图窗口的时候，需要调用本函数。
	 */
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mMapView.onDestroy();
		// Cleared after onDestroy so the page holds no destroyed map objects.
		mMapView = null;
		mBaiduMap = null;
	}

	@Override
	public void onMapStatusChange(MapStatus arg0) {
		// Both this callback and the finish callback copy the zoom, so the value stays current
		// during a gesture as well as after it.
		mZoomLevel = arg0.zoom;
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		mZoomLevel = status.zoom;
	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {

	}

}
