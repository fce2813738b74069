/*
 * Static animation helpers for the category views. Two of them drive a blurred-background layout's
 * blur level between 0 and 255 with a ValueAnimator, and two fade a view in or out with an
 * AlphaAnimation built by the default show and hide factories. Every helper takes a duration, a
 * start delay and an interpolator, so callers can stagger several animations into one transition,
 * and each starts its animation at once.
 */
package com.evlanix.valtevo.view.categorys;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import com.evlanix.android.gui.SimpleAnimationListener;
import com.evlanix.valtevo.view.bluredlayout.IBluredBgLayout;

public class CategoryLayoutViewHelper 
{
	/**
	 * Milliseconds used for each phase of a category menu opening or closing.
	 */
	public static final int MENU_OPEN_CLOSE_ANIM_DURATION = 200;
	/**
	 * Course templates per pager page, so the page count is the template count divided by this,
	 * rounded up.
	 */
	public static final int MAX_CHILD_ITEM_PER_ROW = 3;

	//layout render level
	protected static void showBluredLayoutAnimation(final IBluredBgLayout layout,int anim_duration,int anim_offset,Interpolator interpolator)
	{
		// Animates the blur level from 0 to 255, the same levels closeMenu and openMenu set
		// directly for the closed and open states, and pushes each intermediate value to the
		// layout on every frame.
		final ValueAnimator anim = ValueAnimator.ofInt(0, 255);
		anim.setDuration(anim_duration);
		// Start delay in milliseconds, used to run this after other animations have begun.
		anim.setStartDelay(anim_offset);
		anim.setInterpolator(interpolator);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				final int value = (Integer) animation.getAnimatedValue();
				layout.setBluredLevel(value);
			}
		});
		anim.start();
	}
	
	protected static void hideBluredLayoutAnimation(final IBluredBgLayout layout,int anim_duration,int anim_offset,Interpolator interpolator)
	{
		// Mirror of the show animation, driving the level from 255 down to 0.
		final ValueAnimator anim = ValueAnimator.ofInt(255,0);
		anim.setDuration(anim_duration);
		anim.setStartDelay(anim_offset);
		anim.setInterpolator(interpolator);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				final int value = (Integer) animation.getAnimatedValue();
				layout.setBluredLevel(value);
			}
		});
		anim.start();
	}	

	
	//view show/hide animation
	protected static void showViewByAnim(View view,int anim_duration,int anim_offset,Interpolator interpolator) 
	{
		if(view != null) 
		{
			// The view is made visible first so that the fade-in can be seen on a view that was
			// GONE.
			view.setVisibility(View.VISIBLE);
			view.startAnimation(getDefaultShowAnimation(anim_duration,anim_offset,interpolator,null));
		}
	}

	protected static void hideViewByAnim(final View view,int anim_duration,int anim_offset,Interpolator interpolator) 
	{
		if(view != null) 
		{
			view.startAnimation(getDefaultHideAnimation(anim_duration,anim_offset,interpolator,new SimpleAnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					// The view is only set to GONE at the end, so the fade-out plays before the
					// view stops taking layout space.
					view.setVisibility(View.GONE);
				}
			}));
		}
	}	

	protected static Animation getDefaultShowAnimation(	 int anim_duration
														,int anim_offset
														,Interpolator interpolator
														,Animation.AnimationListener listener) {
		Animation anim = new AlphaAnimation(0.0f, 1.0f) ;
		anim.setDuration(anim_duration);
		// The offset delays the start without lengthening the fade itself.
		anim.setStartOffset(anim_offset);
		anim.setInterpolator(interpolator);
		anim.setRepeatCount(0) ;
		if(listener != null )
			anim.setAnimationListener(listener);
		return anim ;
	}	
	
	protected static Animation getDefaultHideAnimation(	 int anim_duration
														,int anim_offset
														,Interpolator interpolator
														,Animation.AnimationListener listener) {
		Animation anim = new AlphaAnimation(1.0f, 0.0f) ;
		anim.setDuration(anim_duration);
		anim.setStartOffset(anim_offset);
		anim.setInterpolator(interpolator);
		anim.setRepeatCount(0) ;
		if(listener != null )
			anim.setAnimationListener(listener);
		return anim ;
	}
}
