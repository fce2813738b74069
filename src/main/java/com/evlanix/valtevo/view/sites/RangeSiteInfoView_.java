/*
 * Subclass of RangeSiteInfoView that fills its annotated fields. It loads the format string and
 * seek bar drawables in the constructor and inflates the layout once, on finish-inflate. It then
 * looks up the child views and attaches click and seek bar listeners that forward to the parent's
 * handlers. init_ registers this object with its own OnViewChangedNotifier, so notifyViewChanged
 * after inflation calls onViewChanged, which binds the views and ends with updateContent(). The
 * build methods construct an instance and force inflation for use from code.
 */
package com.evlanix.valtevo.view.sites;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlanix.android.gui.CheckableImageView;
import com.evlanix.valtevo.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RangeSiteInfoView_ extends RangeSiteInfoView implements HasViews, OnViewChangedListener
{

	/**
	 * Stops the layout from being inflated twice when onFinishInflate is called both by build and
	 * by the framework.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public RangeSiteInfoView_(Context context)
	{
		super(context);
		init_();
	}

	public RangeSiteInfoView_(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init_();
	}

	public RangeSiteInfoView_(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init_();
	}

	public static RangeSiteInfoView build(Context context)
	{
		RangeSiteInfoView_ instance = new RangeSiteInfoView_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate()
	{
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			// Inflation must come before the notify call, because onViewChanged finds the children
			// by id.
			inflate(getContext(), R.layout.view_range_site_info, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_()
	{
		// Swaps in this view's notifier while registering, so the listener lands on it, then
		// restores the previous notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Resources are read here, before inflation, so they are ready when updateContent first
		// runs.
		Resources resources_ = this.getContext().getResources();
		{
			freeRangeDescFormat = resources_.getString(R.string.free_range_desc_format);
		}
		{
			freeSeekBarDrawable = resources_.getDrawable(R.drawable.blue_progress_bar);
		}
		{
			feeSeekBarDrawable = resources_.getDrawable(R.drawable.ic_orange_progress_bar);
		}
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static RangeSiteInfoView build(Context context, AttributeSet attrs)
	{
		RangeSiteInfoView_ instance = new RangeSiteInfoView_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public static RangeSiteInfoView build(Context context, AttributeSet attrs, int defStyle)
	{
		RangeSiteInfoView_ instance = new RangeSiteInfoView_(context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews)
	{
		// Views missing from the layout come back null, and each listener below is attached only
		// when its view exists.
		buttonArea = hasViews.internalFindViewById(R.id.buttonArea);
		deleteButtonTextView = ((TextView) hasViews.internalFindViewById(R.id.deleteButtonTextView));
		addressEditText = ((TextView) hasViews.internalFindViewById(R.id.addressEditText));
		saveButtonTextView = ((TextView) hasViews.internalFindViewById(R.id.saveButtonTextView));
		feeImageView = ((CheckableImageView) hasViews.internalFindViewById(R.id.feeImageView));
		rangeSeekBar = ((SeekBar) hasViews.internalFindViewById(R.id.rangeSeekBar));
		rangeDescTextView = ((TextView) hasViews.internalFindViewById(R.id.rangeDescTextView));
		freeImageView = ((CheckableImageView) hasViews.internalFindViewById(R.id.freeImageView));
		rangeDescTitle = ((TextView) hasViews.internalFindViewById(R.id.rangeDescTitle));
		if (feeImageView != null) {
			feeImageView.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onFeeImageClicked();
				}
			}
			);
		}
		if (freeImageView != null) {
			freeImageView.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onFreeImageClicked();
				}
			}
			);
		}
		if (deleteButtonTextView != null) {
			deleteButtonTextView.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onDeleteButtonClicked();
				}
			}
			);
		}
		if (saveButtonTextView != null) {
			saveButtonTextView.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onSaveButtonClicked();
				}
			}
			);
		}
		// Any progress change, whether from the user or from code, is forwarded to
		// onRangeValueChanged.
		SeekBar view = ((SeekBar) hasViews.internalFindViewById(R.id.rangeSeekBar));
		if (view!= null) {
			view.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					onRangeValueChanged(progress, fromUser);
				}
			}
			);
		}
		// Runs last, so the first redraw sees every bound view.
		updateContent();
	}

}
