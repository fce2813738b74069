/*
 * Keeps one process-wide BannerView and one shared BannerViewAdapter so screens reuse the same
 * carousel. The adapter resumes sliding whenever it reports updated data. refreshBanner pauses
 * sliding before reloading, so sliding restarts through that listener. getBannerView must run on
 * the main thread with a non-null context.
 */
package com.evlanix.valtevo.view;

import android.content.Context;

import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.valtevo.adapter.BannerViewAdapter;

public class BannerViewHelper {
	
	static BannerView sBannerView = null;
	static BannerViewAdapter sBannerViewAdapter = null;
	
	static {
		sBannerViewAdapter = new BannerViewAdapter();
		sBannerViewAdapter.setOnBannerInfoUpdatedListener(() -> {
			resumeAutoSliding(false);
		});
	}
	
	public static BannerView getBannerView(Context context, boolean createNew) {
		if (!ThreadUtility.isMain()) {
			throw new IllegalStateException("Can not access view out of main thread!");
		}
		
		if (context == null) {
			throw new IllegalStateException("Context should not be null!");
		}
		
		// createNew builds a fresh view bound to the same adapter, and later pause and resume
		// calls reach only that newest view.
		if (sBannerView == null || createNew) {
			sBannerView = BannerView_.build(context);
			sBannerView.setBannerViewAdapter(sBannerViewAdapter);
		}
		
		return sBannerView;
	}
	
	public static void pauseAutoSliding() {
		if (sBannerView != null) {
			sBannerView.pauseAutoSliding();
		}
	}
	
	public static void resumeAutoSliding(boolean immediately) {
		if (sBannerView != null) {
			sBannerView.resumeAutoSliding(immediately);
		}
	}
	
	public static void refreshBanner(boolean refresh) {
		pauseAutoSliding();
		sBannerViewAdapter.reloadData(refresh);
	}
}
