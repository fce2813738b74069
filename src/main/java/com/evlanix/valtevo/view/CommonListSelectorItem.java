/*
 * A list row holding a text label and a checkable image. setText and setChecked update them once
 * the subclass has bound the views and do nothing before that.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlanix.android.gui.CheckableImageView;
import com.evlanix.valtevo.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_common_list_selector_item)
public class CommonListSelectorItem extends FrameLayout {

	@ViewById
	TextView textView;
	@ViewById
	CheckableImageView checkableImageview;

	public CommonListSelectorItem(Context context) {
		super(context);
	}

	public CommonListSelectorItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonListSelectorItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setText(String str){
		if(textView != null){
			textView.setText(str);
		}
	}

	public void setChecked(boolean checked){
		if(checkableImageview != null){
			checkableImageview.setChecked(checked);
		}
	}
}
