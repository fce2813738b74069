/*
 * Shows the details of one range site (free or fee type, radius and short address) and turns user
 * input into calls on a RangeSiteCircleViewOperator. Every change, whether from a click, the seek
 * bar or setCircleViewOperator, ends in updateContent(). That method rereads the site through the
 * operator and redraws every widget. With no operator, or with a deleted site, the panel is
 * cleared: the buttons are hidden, the type icons unchecked and the seek bar zeroed and disabled.
 * The injected fields are filled by the RangeSiteInfoView_ subclass, so instances are built
 * through it.
 */
package com.evlanix.valtevo.view.sites;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlanix.android.gui.CheckableImageView;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.interfaces.RangeSiteCircleViewOperator;
import com.evlanix.valtevo.model.beans.RangeSitesInformation;
import com.evlanix.valtevo.view.CommonSelectorDialog;
import com.evlanix.valtevo.view.Utility;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;
import org.androidannotations.annotations.res.StringRes;

@EViewGroup(R.layout.view_range_site_info)
public class RangeSiteInfoView extends FrameLayout{

	/**
	 * Radius bounds in the same unit as the site radius. The seek bar's max is MAX_SETABLE_RANGE,
	 * and user values below MIN_SETABLE_RANGE are raised to it.
	 */
	public static final int MIN_SETABLE_RANGE = 500;
	public static final int MAX_SETABLE_RANGE = 8000;
	
	@StringRes(R.string.free_range_desc_format)
	protected String freeRangeDescFormat;
	@ViewById
	protected CheckableImageView feeImageView, freeImageView;
	@ViewById
	protected TextView rangeDescTextView, rangeDescTitle, addressEditText, deleteButtonTextView, saveButtonTextView;
	@ViewById
	protected SeekBar rangeSeekBar;
	@DrawableRes(R.drawable.blue_progress_bar)
	protected Drawable freeSeekBarDrawable;
	@DrawableRes(R.drawable.ic_orange_progress_bar)
	protected Drawable feeSeekBarDrawable;
	@ViewById
			View buttonArea;

	
	protected RangeSiteCircleViewOperator mCircleViewOperator = null;
	
	public RangeSiteInfoView(final Context context) {
		super(context);
	}
	
	public RangeSiteInfoView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public RangeSiteInfoView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	@AfterViews
	protected void updateContent(){
		// rangeSeekBar is null until the views are bound, so calls made before that do nothing.
		if (rangeSeekBar != null){
			RangeSitesInformation sitesInfo = getRangeSitesInfomation();
			if (sitesInfo == null || sitesInfo.isDeleted()){
				// Runs in both branches, because the delete button's visibility follows unsaved
				// changes rather than deletion.
				changeShowButton();
				hideButtonArea();
				unCheckAll();
				disableSeekBar();
				clearSiteDescTextView();
				clearSiteAddressTextView();
			}else{
				changeShowButton();
				showButtonArea();
				enableSeekBar();
				setupSeekBarBg();
				setupCheckStatus();
				// The radius is shown divided by 1000 through the format string; for example, 1500
				// becomes 1.5.
				setRangeDesc(getRangeSitesInfomation().getRadius());
				setRangeSiteAddress(Utility.getShortAddress(getRangeSitesInfomation().getAddress()));
			}
		}
	}
	
	@Click(R.id.saveButtonTextView)
	protected void onSaveButtonClicked(){
		// The panel refreshes only when the save callback reports success.
		if (mCircleViewOperator != null)
			mCircleViewOperator.update(new RangeSiteCircleViewOperator.OnRangeSiteCircleViewUpdatedListener(){
				@Override
				public void onRangeSiteCircleViewUpdated() {
					updateContent();
				}
			});
	}
	
	@Click(R.id.deleteButtonTextView)
	protected void onDeleteButtonClicked(){
		if (mCircleViewOperator != null){
			// The delete goes ahead only if the user picks the positive button in the dialog.
			if (queryWhetherDelete()){
				mCircleViewOperator.delete(new RangeSiteCircleViewOperator.OnRangeSiteCircleViewDeletedListener(){
					@Override
					public void OnRangeSiteCircleViewDeleted() {
						updateContent();
					}
				});
			}
		}
	}
	
	protected boolean queryWhetherDelete(){
		CommonSelectorDialog queryDialog = new CommonSelectorDialog("Do you want to delete it?", "Yes", "No");
		// doModal returns the id of the pressed button; anything other than positiveButton counts
		// as No.
		return queryDialog.doModal() == R.id.positiveButton;
	}
	
	@Click(R.id.feeImageView)
	protected void onFeeImageClicked(){
		if (mCircleViewOperator != null)
			mCircleViewOperator.setAsFee();
		
		// Refreshes even without an operator, so the panel falls back to its cleared state.
		updateContent();
	}
	
	@Click(R.id.freeImageView)
	protected void onFreeImageClicked(){
		if (mCircleViewOperator != null)
			mCircleViewOperator.setAsFree();
		
		updateContent();
	}
	
	@SeekBarProgressChange(R.id.rangeSeekBar)
	protected void onRangeValueChanged(int progress, boolean fromUser){
		// Progress set from code arrives with fromUser false and only refreshes the panel.
		if (fromUser && mCircleViewOperator != null){
			// For example, a drag to 300 snaps the bar back to 500 and sets the radius to 500.
			if (progress < MIN_SETABLE_RANGE)
				rangeSeekBar.setProgress(MIN_SETABLE_RANGE);
			mCircleViewOperator.setRange(progress < MIN_SETABLE_RANGE? MIN_SETABLE_RANGE: progress);
		}
		updateContent();
	}
	
	private void changeShowButton() {
		if (deleteButtonTextView != null && mCircleViewOperator != null){
			// Delete is offered only when the site is saved and matches its baseline.
			deleteButtonTextView.setVisibility(mCircleViewOperator.hasUnsavedChanges()? View.GONE: View.VISIBLE);
		}
	}

	private void setRangeDesc(int rangeRadius){
		if (rangeDescTextView != null){
			// Locale.US keeps a dot as the decimal separator in the formatted radius.
			rangeDescTextView.setText(String.format(Locale.US, freeRangeDescFormat, getRangeRadiusInFloat(rangeRadius)));
		}
	}
	
	private static float getRangeRadiusInFloat(int rangeRadius){
		return rangeRadius / 1000f;
	}
	
	private void setupCheckStatus(){
		// Exactly one of the two icons is checked, and the title follows the type.
		boolean isFree = getRangeSitesInfomation().isFree();
		freeImageView.setChecked(isFree);
		feeImageView.setChecked(!isFree);
		rangeDescTitle.setText(isFree? R.string.free_range_desc_title: R.string.fee_range_desc_title);
	}
	
	private void unCheckAll(){
		// With nothing selected, the title falls back to the free wording.
		if (freeImageView != null){
			feeImageView.setChecked(false);
			freeImageView.setChecked(false);
			rangeDescTitle.setText(R.string.free_range_desc_title);
		}
	}
	
	private void disableSeekBar(){
		if (rangeSeekBar != null){
			rangeSeekBar.setProgress(0);
			rangeSeekBar.setEnabled(false);
		}
	}
	
	private void enableSeekBar(){
		if (rangeSeekBar != null){
			rangeSeekBar.setEnabled(true);
			// The max is set before the progress, so a radius up to 8000 is not clipped by an
			// older max.
			rangeSeekBar.setMax(MAX_SETABLE_RANGE);
			rangeSeekBar.setProgress(getRangeSitesInfomation().getRadius());
		}
	}
	
	private void setupSeekBarBg(){
		boolean isFreeSites = getRangeSitesInfomation().isFree();
		if (rangeSeekBar != null){
			// The bar's color follows the site type, using the free or the fee drawable.
			rangeSeekBar.setProgressDrawable(isFreeSites? freeSeekBarDrawable: feeSeekBarDrawable);
		}
	}
	
	private void setRangeSiteAddress(String address){
		if (addressEditText != null){
			addressEditText.setText(address);
		}
	}
	
	private void clearSiteDescTextView(){
		if (rangeDescTextView != null)
			rangeDescTextView.setText("");
	}
	
	private void clearSiteAddressTextView(){
		if (addressEditText != null)
			addressEditText.setText("");
	}
	
	private void hideButtonArea(){
		if (buttonArea != null)
			buttonArea.setVisibility(View.GONE);
	}

	private void showButtonArea(){
		if (buttonArea != null)
			buttonArea.setVisibility(View.VISIBLE);
	}
	
	private RangeSitesInformation getRangeSitesInfomation(){
		// A null operator means no site, which updateContent treats the same as a deleted one.
		return mCircleViewOperator == null? null: mCircleViewOperator.getRangeSitesInfomation();
	}

	/**
	 * Setting the operator redraws the panel for the new site at once.
	 */
	public void setCircleViewOperator(RangeSiteCircleViewOperator circleViewOperator) {
		this.mCircleViewOperator = circleViewOperator;
		updateContent();
	}

}
