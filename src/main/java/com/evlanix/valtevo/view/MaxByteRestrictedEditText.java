/*
 * Caps a text field by encoded byte length rather than by character count. The limit comes from
 * the first styled attribute or from setMaxByteLimitted. A text watcher checks each edit, computes
 * a trimmed copy and posts it back into the field. It then shows a formatted error that clears
 * itself after a delay.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evlanix.valtevo.R;

public class MaxByteRestrictedEditText extends EditText {

	/**
	 * Stays -1 until construction ends; initUIs then replaces 0 or any negative value with
	 * Integer.MAX_VALUE - 1.
	 */
	private int mMaxByteLimitted = -1;
	private String exceedMaxErrFormat = "";
	
	public MaxByteRestrictedEditText(Context context) {
	   super(context);
	   initUIs(context, null);
	}

	public MaxByteRestrictedEditText(Context context, AttributeSet attrs) {
	   super(context, attrs);
	   initUIs(context, attrs);
	}

	public MaxByteRestrictedEditText(Context context, AttributeSet attrs, int defStyle) {
	   super(context, attrs, defStyle);
	   initUIs(context, attrs);
	}
	
	private void initUIs(Context context, AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxByteRestrictedEditText);
		if(a != null){
			// Index 0 reads the first attribute of the styleable; when the attribute is absent,
			// the current -1 is kept.
			mMaxByteLimitted = a.getInt(0, mMaxByteLimitted);
			a.recycle();
		}
		mMaxByteLimitted = mMaxByteLimitted > 0 ? mMaxByteLimitted : Integer.MAX_VALUE - 1;
		this.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Byte length comes from String.getBytes() with the platform default charset, so
				// one character may count as several bytes.
				if(s.toString().getBytes().length > mMaxByteLimitted)
				{
					 final String string = trimStringWhenOverSize(s.toString());
					 // The trimmed text is applied 10 ms later, outside this callback. That
					 // setText fires this watcher again, and the text is now within the limit, so
					 // it is not trimmed a second time.
					 postDelayed(new Runnable() {
							
							@Override
							public void run() {
								MaxByteRestrictedEditText.this.setText(string);
							}
					}, 10);
					
					setExceedMaxByteErr();
				}
			}
		});

		exceedMaxErrFormat = getContext().getString(R.string.input_exceed_max);
		setFocusable(true);
	}
	
	private String trimStringWhenOverSize(String originalString)
	{
		 // Drops one char from the end per pass and re-encodes each time. For example, with limit
		 // 5, "abcdefg" loses g and then f, returning "abcde".
		 while(originalString.getBytes().length > mMaxByteLimitted)
		 {
			 originalString = originalString.substring(0,originalString.length() - 1);
		 }
		 return originalString;
	}
	
    private void setExceedMaxByteErr()
	{
		// The second argument is the limit divided by three with integer division; for example, 50
		// gives 16.
		setError(String.format(exceedMaxErrFormat, mMaxByteLimitted, mMaxByteLimitted/3));
		setSelection(this.getText().toString().length());
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setError(null);
			}
		}, 1500);
	}

	/**
	 * Stored as given, without the non-positive mapping done at construction; it applies from the
	 * next text change.
	 */
	public void setMaxByteLimitted(int maxByteLimitted) {
		mMaxByteLimitted = maxByteLimitted;
	}
}
