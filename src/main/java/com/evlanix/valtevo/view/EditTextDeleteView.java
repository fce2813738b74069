/*
 * Text field with a red delete icon drawn over its right end. The icon is visible only while the
 * text is non-empty, tracked by a watcher that exists only while the view is attached to a window.
 * The text view and icon are created in field initializers, added in the constructor, and sized
 * from the button_height dimension. An optional hint comes from the first attribute of the
 * EditTextDeleteView styleable. Clicking the icon only calls the listener set through
 * setOnDeleteClickListener; the view does not clear the text itself.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.evlanix.android.gui.Utility;
import com.evlanix.valtevo.R;

public class EditTextDeleteView extends FrameLayout {

	/**
	 * Field initializers run after the FrameLayout constructor and before this constructor's body,
	 * so getContext and getResources already work. A subclass overriding this method runs it
	 * before its own fields are set.
	 */
	protected TextView editText = onCreateTextView();
	protected TextView onCreateTextView() {
		TextView editText = new TextView(getContext());
		editText.setBackgroundResource(R.drawable.edittext_frame);
		editText.setTextColor(this.getResources().getColor(R.color.text_color));
		editText.setGravity(Gravity.CENTER_VERTICAL);
		
		final int leftPadding = Utility.dip2Px(5, getContext());		
		// The 50dp right padding reserves room for the delete icon so text does not run underneath
		// it.
		final int rightPadding = Utility.dip2Px(50, getContext());		
		editText.setPadding(leftPadding, 0, rightPadding, 0);
		
		int editTextHeig = this.getResources().getDimensionPixelSize(R.dimen.button_height);
		editText.setMinimumHeight(editTextHeig);
		android.widget.FrameLayout.LayoutParams layoutParams2 = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(layoutParams2);
		return editText;
	}

	protected View deleteView = onCreateDeleteView();
	protected View onCreateDeleteView() {
		ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(R.drawable.ic_delete_red);
		imageView.setScaleType(ScaleType.CENTER_INSIDE);
		// The icon is a square with sides equal to the button height, pinned to the right and
		// centered vertically.
		int editTextHeig = this.getResources().getDimensionPixelSize(R.dimen.button_height);
		android.widget.FrameLayout.LayoutParams layoutParams3 = new LayoutParams(
				editTextHeig, editTextHeig);
		layoutParams3.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		imageView.setLayoutParams(layoutParams3);
		return imageView;

	}
    
	private class TheTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Only length matters: clearing to "" hides the icon, and any character shows it.
			if (s.length() == 0) {
				deleteView.setVisibility(View.GONE);
			} else {
				deleteView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}
	
	private TheTextWatcher textWatcher = null;
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new watcher is added on each attach and removed on detach, so only one is active at a
		// time. Text set before attaching leaves the icon hidden until the next change.
		textWatcher = new TheTextWatcher();
		editText.addTextChangedListener(textWatcher);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (textWatcher != null) {
			editText.removeTextChangedListener(textWatcher);
		}
	}
	
	public EditTextDeleteView(Context context) {
		this (context, null);
		
	}
	
	public EditTextDeleteView(Context context, AttributeSet attrs) {
		this (context, attrs, 0);
	}
	
	public EditTextDeleteView(Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle);
		
		this.addView(editText);
		this.addView(deleteView);
		deleteView.setVisibility(View.GONE);
		
	    TypedArray a = getContext().obtainStyledAttributes(
	            attrs, R.styleable.EditTextDeleteView, 	
	            defStyle, 0);
	    
	    // Index 0 is the first attribute in the styleable array; an empty or missing hint leaves
	    // the TextView's hint unchanged.
	    final String hint = a.getString(0);
	    if (!TextUtils.isEmpty(hint)) {
	    	setHint(hint);
	    }	
	    a.recycle();
	}
           
    public final CharSequence getHint() {
    	return editText.getHint();
    }
    
    public final void setHint(CharSequence message) {
    	editText.setHint(message);
    }
    
    public final CharSequence getText() {
    	return editText.getText();
    }
    
    public final void setText(CharSequence message) {
    	editText.setText(message);
    }
    
    /**
     * A null listener is ignored and any previous listener is kept.
     */
    public final void setOnDeleteClickListener(View.OnClickListener listener) {
    	if (listener != null) {
    		deleteView.setOnClickListener(listener);
    	}
    }
}
