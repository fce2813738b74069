/*
 * Carousel laid out from view_banner: a BannerViewPager showing the adapter's pages and a text
 * indicator of the form n/total. Auto-sliding is a self-reposting runnable that advances one page
 * every 6.5 s while more than one banner exists. It is scheduled on attach, on touch and on resume
 * calls, and removed on detach or pause. Page positions can exceed the banner count, so the
 * indicator maps them back with a modulo.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.BannerViewAdapter;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_banner)
public class BannerView extends LinearLayout implements BannerViewPager.OnBannerViewPagerTouchedListener, BannerViewPager.OnBannerViewPagerAttachedToWindowListener {
	private static final long DEFAULT_REFRESH_INTERVAL = 6500;

	@ViewById
	BannerViewPager bannerViewPager;

	@ViewById
	TextView bannerIndicatorTextview;

	private BannerViewAdapter mAdapter; 

	public BannerView(Context context) {
		super(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBannerViewAdapter(BannerViewAdapter adapter) {
		// The @ViewById fields are filled only after the view hierarchy is bound, so before that,
		// or with a null adapter, this call does nothing.
		if (adapter != null && bannerViewPager != null) {
			bannerViewPager.setOnBannerViewPagerTouchedListener(this);
			bannerViewPager.setOnBannerViewPagerAttachedToWindowListener(this);
			
			bannerViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					updateIndicator(position);
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					if (bannerViewPager != null) {
						switch (state) {
							case  ViewPager.SCROLL_STATE_IDLE:
									// Both idle and dragging states select scroller type 1 in
									// BannerViewPager.
									bannerViewPager.setScrollerByType(1);
								break;
								
							case ViewPager.SCROLL_STATE_DRAGGING:
								bannerViewPager.setScrollerByType(1);
								break;
								
							default:
								break;
						}
					}
				}
			});
	
			mAdapter = adapter;
			bannerViewPager.setAdapter(adapter);
			updateIndicatorVisibility();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		pauseAutoSliding();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Attaching schedules the first slide after a full interval, not immediately.
		resumeAutoSliding(false);
	}
	
	private Runnable autoSlideRunnable = new Runnable() {
		@Override
		public void run() {
			// With one banner or none, the runnable neither moves nor reposts, so the chain ends
			// until the next resume.
			if (getBannerCount() > 1 && bannerViewPager != null) {
				final int current = bannerViewPager.getCurrentItem();
				// Moves from position 7 to 8, for example; the indicator's modulo turns this into
				// the right banner number.
				bannerViewPager.setCurrentItem(current + 1);
				postDelayed(autoSlideRunnable, DEFAULT_REFRESH_INTERVAL);
			}
		}
	};
	
	public void pauseAutoSliding() {
		BannerView.this.removeCallbacks(autoSlideRunnable);
	}
	
	public void resumeAutoSliding() {
		resumeAutoSliding(false);
	}
	
	public void resumeAutoSliding(boolean immediately) {
		// Nothing is scheduled while the view is hidden. Removing the callback first keeps at most
		// one pending slide.
		if (this.isShown()) {
			BannerView.this.removeCallbacks(this.autoSlideRunnable);
			
			if (!immediately) {
				BannerView.this.postDelayed(this.autoSlideRunnable, DEFAULT_REFRESH_INTERVAL);
			} else {
				BannerView.this.post(this.autoSlideRunnable);
			}
		}
	}

	private void updateIndicatorVisibility() {
		if (bannerIndicatorTextview != null) {
			// INVISIBLE rather than GONE keeps the indicator's space in the layout.
			bannerIndicatorTextview.setVisibility(getBannerCount() > 1 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void updateIndicator(int position) {
		if (bannerIndicatorTextview != null) {
			final int actualSize = getBannerCount();
			if (actualSize > 0) {
				// With position 7 and 3 banners, 7 % 3 + 1 gives 2, shown as 2/3.
				final int indexValue = position % actualSize + 1;
				bannerIndicatorTextview.setText(indexValue + "/" + actualSize);
			}
		}
	}

	protected int getBannerCount() {
		// Uses the adapter's actual count, which the indicator's modulo treats as the number of
		// distinct banners.
		return mAdapter == null ? 0 : mAdapter.getActualCount();
	}

	private void updateContent() {
		if (bannerViewPager != null && bannerViewPager.getAdapter() != null) {
			bannerViewPager.getAdapter().notifyDataSetChanged();
			updateIndicatorVisibility();
			// After a data change the indicator is reset to the first banner, such as 1/3.
			updateIndicator(0);
		}
	}

	@Override
	public void onBannerViewPagerTouched() {
		// A touch restarts the timer, so the next automatic slide comes a full 6.5 s later.
		resumeAutoSliding();
	}

	@Override
	public void OnBannerViewPagerAttachedToWindow() {
		// The refresh is posted 1 ms later on the UI thread rather than run inside the attach
		// callback.
		ThreadUtility.postOnUiThreadDelayed(() -> updateContent(), 1);
	}
}
