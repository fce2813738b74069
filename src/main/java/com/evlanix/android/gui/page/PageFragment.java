/*
 * Gives each page fragment the ActivityPage behaviour PageActivity relies on. The fragment is its
 * own root, and the stack callbacks and back handling do nothing by default. The shared action bar
 * is hidden again on every resume. onCreateView delegates to onCreatePageView, and onResume ends
 * with onResumePage. Four animator builders produce 300 ms slide or rise transitions sized from
 * the screen.
 */
package com.evlanix.android.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.evlanix.android.app.Application;
import com.evlanix.android.utils.DisplayUtils;

/**
 * 用于对于PageActivity的页面接口实现
 */
abstract public class PageFragment extends Fragment implements ActivityPage {

	@Override
	public Fragment getRootFragment() {
		return this;
	}
	
	/**
	 * Default hides the action bar; a page that wants one overrides this.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		actionBar.hide();
	}

	@SuppressLint({ "NewApi", "Override" })
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume because all pages share one activity's action bar, so each page
		// must reapply its own state.
		onSetuptActionBar(getActivity().getActionBar());
		onResumePage();
	}
	
	@Override
	public void onAddedToStack() {}

	@Override
	public void onRemoveFromStack() {}

	@SuppressLint("Override")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = onCreatePageView(inflater, container, savedInstanceState);
		return v;
	}
	
	/**
	 * 获取该页面所在的单Activity本身
	 */
	public PageActivity getPageActivity(){
		return (PageActivity)getActivity();
	}

	/**
	 * False means the page did not handle back, so PageActivity pops the stack or finishes.
	 */
	@Override
	public boolean onGoPreviousPage() {
		return false;
	}

	@Deprecated
	protected boolean onRetainCustomView() {
		return false;
	}
	
	/** 定义页面Fragment动画过度时间 */
	protected static final int PAGE_FRAGMENT_TRANSITION_ANIM_DURATION = 300;
	
	/**
	 * 从右到左的进入动画
	 */
	@SuppressLint({ "NewApi", "ObjectAnimatorBinding" })
	protected android.animation.Animator getDefSlideEnterAnimator() {
		// Starts one full screen width to the right and slides to 0. On a 1080 px wide screen
		// translationX runs from 1080 to 0.
		int xWidth = DisplayUtils.getScreenW(Application.getCurrentActivity());
		android.animation.Animator animator = android.animation.ObjectAnimator.ofFloat(this, "translationX", xWidth, 0);
		animator.setDuration(PAGE_FRAGMENT_TRANSITION_ANIM_DURATION);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		return animator;
	}
	
	/**
	 * 从左到右的退出动画
	 */
	@SuppressLint({ "NewApi", "ObjectAnimatorBinding" })
	protected android.animation.Animator getDefSlideExitAnimator() {
		int xWidth = DisplayUtils.getScreenW(Application.getCurrentActivity());
		// Mirror of the enter animator: from 0 out to the full screen width.
		android.animation.Animator animator = android.animation.ObjectAnimator.ofFloat(this, "translationX", 0, xWidth);
		animator.setDuration(PAGE_FRAGMENT_TRANSITION_ANIM_DURATION);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		return animator;
	}

	/**
	 * 从下往上的上升进入动画
	 */
	@SuppressLint({ "NewApi", "ObjectAnimatorBinding" })
	protected android.animation.Animator getDefPopsEnterAnimator() {
		// Starts getScreenPageAreaH below its place and rises to translationY 0.
		int yPos = DisplayUtils.getScreenPageAreaH(Application.getCurrentActivity());
		android.animation.Animator animator = android.animation.ObjectAnimator.ofFloat(this, "translationY", yPos, 0);
		animator.setDuration(PAGE_FRAGMENT_TRANSITION_ANIM_DURATION);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		return animator;
	}

	/**
	 * 从上往下的降下退出动画
	 */
	@SuppressLint({ "NewApi", "ObjectAnimatorBinding" })
	protected android.animation.Animator getDefPopsExitAnimator() {
		int yPos = DisplayUtils.getScreenPageAreaH(Application.getCurrentActivity());
		// Reverse of the rise: from 0 down by the page-area height.
		android.animation.Animator animator = android.animation.ObjectAnimator.ofFloat(this, "translationY", 0, yPos);
		animator.setDuration(PAGE_FRAGMENT_TRANSITION_ANIM_DURATION);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		return animator;
	}
}
