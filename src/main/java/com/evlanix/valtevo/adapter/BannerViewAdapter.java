/*
 * Drives a banner carousel from the items held by a BannerLoader. With more than one banner it
 * reports Integer.MAX_VALUE pages, so the pager can keep scrolling one way. Each pager position is
 * folded into a cached child view slot and then into a loaded banner by modulo. When the loader
 * reports new data, the view cache is dropped, the pager is told to rebuild, and any outside
 * listener is notified, in that order.
 */
package com.evlanix.valtevo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.app.Application;
import com.evlanix.valtevo.adapter.loader.BannerLoader;
import com.evlanix.valtevo.model.beans.BannerInfor;
import com.evlanix.valtevo.view.BannerChildView;

import java.util.HashMap;

/**
 * 滚动条适配器
 * 根据从BannerLoader获取的数据来显示相应的滚动项（BannerChildView视图）
 */
public class BannerViewAdapter extends PagerAdapter {
	BannerLoader bannerLoader;
	/**
	 * Child views keyed by pager position modulo twice the banner count, so at most 2×count views
	 * exist; cleared whenever new banner data arrives.
	 */
	private final HashMap<Integer, BannerChildView> cacheHashMap = new HashMap<Integer, BannerChildView>();
	 
	public BannerViewAdapter() {
		super();
		setupBannerLoader();
	}
	
	protected void setupBannerLoader() {
		bannerLoader = new BannerLoader(Application.instance());
        bannerLoader.setOnBannerInfoUpdatedListener(new BannerLoader.OnBannerInfoUpdatedListener() {
			
			@Override
			public void onBannerInfoLoaded() {

				// The cache is cleared before notifyDataSetChanged because cached views still hold
				// the old banner infos and would be reused for the new set.
				clearBannerViewCache();
				notifyDataSetChanged();
				notifyOnBannerInfoUpdated();
			}
		});
	}
	
	public boolean hasBanner() {
		return getActualCount() > 0;
	}
	
	public boolean hasNextBanner() {
		return getActualCount() > 1;
	}
	
	public int getActualCount() {
		return bannerLoader.getLoadedCount();
	}
	
	@Override
	public int getCount() {
		int ret = getActualCount();
		if (ret > 1) {
			// With 0 or 1 banner the real count is returned, so a single banner does not scroll.
			ret = Integer.MAX_VALUE;// 多幅Banner时
		}
		return ret;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Doubling the count gives neighbouring pages distinct views. With 2 banners, positions 0,
		// 1 and 2 map to slots 0, 1 and 2, where the count alone would map position 2 back onto
		// slot 0. With no banners the divisor falls back to 1.
		int actualPosition = position % (getActualCount() > 0 ? getActualCount() * 2 : 1);
		BannerChildView bannerView = getOrCreateBannerView(actualPosition);

		container.addView(bannerView);
		return bannerView;
	}
	
	private BannerChildView getOrCreateBannerView(int position) {
		BannerChildView bannerView = getBannerViewFromCache(position);
		if (bannerView == null) {
			bannerView = new BannerChildView(Application.instance());
			bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			putBannerViewInCache(bannerView, position);
		} else {
			// A reused view may still sit in a container, and addView on a view that already has a
			// parent throws IllegalStateException, so it is detached first.
			ViewGroup oldParentViewGroup = (ViewGroup) bannerView.getParent();
			if (oldParentViewGroup != null) {
				oldParentViewGroup.removeView(bannerView);
			}
		}
		// The slot is folded again onto the loaded items. With 2 banners, slot 3 shows item 1, so
		// slots 1 and 3 show the same banner in separate views.
		BannerInfor info = (BannerInfor) bannerLoader.getLoadedItem(position % getActualCount());
		bannerView.setInfor(info);
		return bannerView;
	}
	
	private BannerChildView getBannerViewFromCache(int position) {
		return cacheHashMap.get(position);
	}
	
	private void putBannerViewInCache(BannerChildView view, int position) {
		cacheHashMap.put(position, view);
	}
	
	private void clearBannerViewCache() {
		cacheHashMap.clear();
	}

	public void reloadData(boolean ensureNewData) {
		// Refreshing goes through the loader; results come back through the listener set up in
		// setupBannerLoader.
		if (bannerLoader != null) {
			bannerLoader.refreshBannerInfo(ensureNewData);
		}
	}
	
	BannerLoader.OnBannerInfoUpdatedListener onBannerInfoUpdatedListener;
	private void notifyOnBannerInfoUpdated() {
		if (onBannerInfoUpdatedListener != null) {
			onBannerInfoUpdatedListener.onBannerInfoLoaded();
		}
	}
	
	public void setOnBannerInfoUpdatedListener(BannerLoader.OnBannerInfoUpdatedListener listener) {
		onBannerInfoUpdatedListener = listener;
	}

}
