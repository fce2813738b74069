/*
 * Shows a header checkbox above a content container and opens or hides that container when the box
 * is tapped; a checked box means closed. The subclass binds the views and calls setUp, after which
 * the header background, content and separator can be set. When a non-empty container key is set,
 * each open or close is stored under that key in a static map shared by all instances.
 * setContainerKey replays a stored state by clicking the checkbox, so the normal click path does
 * the work and records the state again.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.evlanix.valtevo.R;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;

@EViewGroup(R.layout.view_collapsible_container_header)
public class CollapsibleContainer extends LinearLayout {

	protected final int DEFAULT_TITLE_BG_RES_ID = R.drawable.white_top_left_round_rect;
	protected final int DEFAULT_TITLE_BG_WITHOUT_SEPERATOR_RES_ID = R.drawable.white_round_rect;

	@SystemService
	protected LayoutInflater mLayoutInflater;

	@ViewById
	protected LinearLayout seperator;
	@ViewById(R.id.container)
	protected LinearLayout mContainer;
	@ViewById
	protected CheckBox headerCheckBox;

	@DimensionPixelSizeRes(R.dimen.default_margin)
	int defaultMarggin;

	/**
	 * Background applied to the header checkbox; kept in a field so a value set before the views
	 * are bound is applied later by setUp.
	 */
	protected int mHeaderBackgroundResId = DEFAULT_TITLE_BG_WITHOUT_SEPERATOR_RES_ID;

	protected String mContainerKey = "";
	/**
	 * Static, so open states outlive any one container and are shared by all of them; clearAllKeys
	 * empties it, and setContainerKeyStatus lets callers preset a key before a container restores
	 * from it.
	 */
	protected static HashMap<String, Boolean> mStatusData = new HashMap<String, Boolean>();

	public static void setContainerKeyStatus(String key, boolean isOpen){
		put(key, isOpen);
	}

	private static Boolean get(String key){
		return mStatusData.get(key);
	}

	private static void put(String key, boolean isOpen){
		mStatusData.put(key, isOpen);
	}

	public static void clearAllKeys(){
		mStatusData.clear();
	}

	public CollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setOrientation(LinearLayout.VERTICAL);

		removeAllViews();
	}

	public CollapsibleContainer(Context context) {
		this(context, null);
	}

	public CollapsibleContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@AfterViews
	void setUp(){
		updateHeaderBackground();
	}
	
	private void expandView() {
		int actualHeight = 0;
		// measure(0, 0) passes an unspecified spec, letting the child report its natural height.
		// With no child or a zero height the container stays as it was, but the open state is
		// still recorded.
		if(mContainer.getChildAt(0) != null){
			mContainer.getChildAt(0).measure(0, 0);
			actualHeight = mContainer.getChildAt(0).getMeasuredHeight();
		}

		if (actualHeight > 0){
			mContainer.setVisibility(View.VISIBLE);
			showSeperator();
		}
		recordStatus(isOpened());
	}

	private void collapseView(){
		mContainer.setVisibility(View.GONE);
		hideSeperator();
		recordStatus(isOpened());
	}

	/**
	 * Clicks only when the state differs, so the click listener runs toggleOpenClose just as it
	 * does for a user tap.
	 */
	public void expand(){
		if(!isOpened() && headerCheckBox != null){
			headerCheckBox.performClick();
		}
	}

	public void collapse(){
		if(isOpened() && headerCheckBox != null){
			headerCheckBox.performClick();
		}
	}

	/**
	 * CompoundButton flips its checked state before the listener runs, so isOpened() here already
	 * reads the post-click value. An unchecked box leads to expandView() and a checked box leads
	 * to collapseView().
	 */
	@Click(R.id.headerCheckBox)
	public void toggleOpenClose(){
		if (isOpened()){
			expandView();
		}else{
			collapseView();
		}
	}

	public boolean isOpened(){
		return !headerCheckBox.isChecked();
	}

	public void setTitle(String title){
		headerCheckBox.setText(title);
	}

	public void setTitle(int titleResId) {
		headerCheckBox.setText(titleResId);
	}

	public void setContentView(View view){
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if(lp == null || !(lp instanceof LinearLayout.LayoutParams)){
			// LinearLayout's default for this vertical layout is match-parent width and
			// wrap-content height.
			view.setLayoutParams(generateDefaultLayoutParams());// default is LinearLayout.LayoutParams(!!)
		}

		mContainer.removeAllViews();
		mContainer.addView(view);
	}

	public void setHeaderBackgroundResId(int resid) {
		mHeaderBackgroundResId = resid;
		updateHeaderBackground();
	}

	private void updateHeaderBackground(){
		if(headerCheckBox != null) {
			headerCheckBox.setBackgroundResource(mHeaderBackgroundResId);
		}
	}

	public void setContentViewResID(int ResID){
		// A null root leaves the inflated view without layout params, so setContentView gives it
		// the defaults.
		View view = mLayoutInflater.inflate(ResID, null);
		setContentView(view);
	}
	
	private void showSeperator() {
		seperator.setVisibility(View.VISIBLE);
	}
	
	private void hideSeperator() {
		seperator.setVisibility(View.GONE);
	}

	protected void recoverOpenStatus(){
		if(isContainerKeyValid()) {
			Boolean result = get(mContainerKey);
			// Example: stored false while the box is unchecked (open). The click checks it,
			// collapseView runs, and false is recorded again.
			if(result != null && result != isOpened() ){
				headerCheckBox.performClick();
			}
		}
	}

	private void recordStatus(boolean isOpen){
		if(isContainerKeyValid()){
			put(mContainerKey, isOpen);
		}
	}
	
	public void setSeperatorView(View view){
		if(seperator != null && view != null){
			seperator.removeAllViews();
			seperator.addView(view);
		}
	}

	public void setContainerKey(String containerKey) {
		mContainerKey = containerKey;
		recoverOpenStatus();
	}

	/**
	 * A null or empty key turns off both recordStatus and recoverOpenStatus.
	 */
	private boolean isContainerKeyValid(){
		return TextUtils.isEmpty(mContainerKey) == false;
	}
}
