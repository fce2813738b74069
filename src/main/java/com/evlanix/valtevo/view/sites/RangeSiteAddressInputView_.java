/*
 * Subclass that inflates the layout, binds the annotated fields and runs retrieveOwnDefinedSites
 * off the UI thread. Each constructor calls init_, which registers the instance with its own
 * notifier. onFinishInflate, called by the framework or by build, inflates the layout once and
 * notifies that notifier. onViewChanged then looks up the views, wires the clear button and calls
 * updateContent.
 */
package com.evlanix.valtevo.view.sites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evlanix.android.gui.CircleProgressBar;
import com.evlanix.valtevo.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RangeSiteAddressInputView_ extends RangeSiteAddressInputView
		implements HasViews, OnViewChangedListener {

	/**
	 * Keeps the layout from being inflated twice if onFinishInflate is called more than once.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public RangeSiteAddressInputView_(Context context) {
		super(context);
		init_();
	}

	public RangeSiteAddressInputView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public RangeSiteAddressInputView_(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init_();
	}

	/**
	 * An instance created in code gets no inflation callback from the framework, so build calls
	 * onFinishInflate itself.
	 */
	public static RangeSiteAddressInputView build(Context context) {
		RangeSiteAddressInputView_ instance = new RangeSiteAddressInputView_(
				context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.view_address_input_edittext, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Makes this instance's notifier the current one only while registering, then restores the
		// previous notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static RangeSiteAddressInputView build(Context context,
			AttributeSet attrs) {
		RangeSiteAddressInputView_ instance = new RangeSiteAddressInputView_(
				context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	public static RangeSiteAddressInputView build(Context context,
			AttributeSet attrs, int defStyle) {
		RangeSiteAddressInputView_ instance = new RangeSiteAddressInputView_(
				context, attrs, defStyle);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// An id missing from the layout leaves its field null, and the base class checks for that.
		iconCircleProgressBar = ((CircleProgressBar) hasViews
				.internalFindViewById(R.id.iconCircleProgressBar));
		detailedAddressEditText = ((EditText) hasViews
				.internalFindViewById(R.id.detailedAddressEditText));
		clearTextButton = hasViews.internalFindViewById(R.id.clearTextButton);
		addressEditText = ((AutoCompleteTextView) hasViews
				.internalFindViewById(R.id.addressEditText));
		detailedAddressArea = ((LinearLayout) hasViews
				.internalFindViewById(R.id.detailedAddressArea));
		if (clearTextButton != null) {
			clearTextButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					RangeSiteAddressInputView_.this.clearText();
				}
			});
		}
		// Called only after every field has been assigned.
		updateContent();
	}

	@Override
	public void retrieveOwnDefinedSites() {
		// Runs the base method on the executor; any Throwable goes to the default
		// uncaught-exception handler instead of reaching the caller.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					RangeSiteAddressInputView_.super.retrieveOwnDefinedSites();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler()
							.uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

}
