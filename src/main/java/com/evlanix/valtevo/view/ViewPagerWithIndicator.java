/*
 * Frame that pairs a ViewPager with a row of checkable indicator views, one per adapter page, and
 * keeps the current page's indicator checked. The generated subclass binds both views, then
 * updateContent installs defaultOnPageChangeListener. That listener checks the selected dot and
 * forwards every callback to the listener given through setOnPageChangeListener. setAdapter
 * rebuilds the dots from the adapter's count at the moment of the call.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evlanix.valtevo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_pager_with_indicator)
public class ViewPagerWithIndicator extends FrameLayout {

	@ViewById ViewPager viewPager;

	@ViewById LinearLayout indicatorLayout;

	/**
	 * Stays the pager's only listener so the dot tracking can't be displaced; outside listeners
	 * are stored as the delegate instead.
	 */
	protected final ViewPager.OnPageChangeListener defaultOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setCheckedIndicator( position );
			if( null != delegateOnPageChangeListener )
				delegateOnPageChangeListener.onPageSelected(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if( null != delegateOnPageChangeListener )
				delegateOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if( null != delegateOnPageChangeListener )
				delegateOnPageChangeListener.onPageScrollStateChanged(state);
		}
	};

	ViewPager.OnPageChangeListener delegateOnPageChangeListener;

	/**
	 * The dot checked last, so it can be unchecked on the next selection.
	 */
	Checkable checkedView = null;

	public ViewPagerWithIndicator(Context context) {
		super(context);
	}

	public ViewPagerWithIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPagerWithIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@AfterViews
	protected void updateContent(){
		if( null != viewPager )
			viewPager.setOnPageChangeListener(defaultOnPageChangeListener);
	}

	/**
	 * Does nothing before the views are bound. The dots reflect getCount at this call, so a later
	 * data change needs another setAdapter.
	 */
	public void setAdapter(final PagerAdapter _adapter){
		if( null != viewPager ){
			viewPager.setAdapter(_adapter);
			updateIndicator();
		}
	}

	/**
	 * Stores the listener without touching the pager; null turns forwarding off.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
		delegateOnPageChangeListener = l;
	}

	public int getCurrentItem(){
		return null == viewPager ? 0 : viewPager.getCurrentItem();
	}

	public void setCurrentItem(final int _item){
		if( null != viewPager )
			viewPager.setCurrentItem(_item);
	}

	protected void updateIndicator(){

		PagerAdapter adp_ = viewPager.getAdapter();
		if( null != adp_ && ( null != indicatorLayout )){
			indicatorLayout.removeAllViews();

			final int count_ = adp_.getCount();
			for( int i = 0 ; i < count_ ; ++i ){
				// Each inflate appends one view_round_indicator child. setCheckedIndicator casts
				// these children to Checkable.
				inflate(getContext(),R.layout.view_round_indicator,indicatorLayout);
			}
			setCheckedIndicator(0);
		}

	}

	protected void setCheckedIndicator(final int _pos){

		try{

			// Unchecks the previous dot first so that at most one stays checked.
			if( null != checkedView )
				checkedView.setChecked(false);

			final int count_ = indicatorLayout.getChildCount();

			// The position is wrapped by the dot count; for example, position 5 with 3 dots checks
			// dot 2. With no dots the modulo throws ArithmeticException. That exception, and a
			// failed cast, is swallowed by the catch below, leaving no dot checked.
			Checkable view = (Checkable) indicatorLayout.getChildAt(_pos % count_);
			if( null != view  ){
				view.setChecked(true);
				checkedView = view;
			}
		}catch (Exception e){
		}
	}

}
