/*
 * Base for wheel pickers. It hosts a WheelVerticalView inflated from a layout by
 * AndroidAnnotations and fills it with an adapter whose count and texts come from the subclass.
 * The adapter is built after the views are injected and again whenever the item layout changes,
 * and getScrolledIndex reads the chosen position.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.evlanix.valtevo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_common_wheel_selector)
public abstract class AbsCommonWheelVerticalView extends FrameLayout {
	protected final static int DEFAULT_CHILD_LAYOUT_ID = R.layout.view_common_wheel_selector_item;
	/**
	 * DefaultAdapter reads the item layout and text view ids when it is constructed, so later
	 * changes need a new adapter.
	 */
	protected int itemResId = DEFAULT_CHILD_LAYOUT_ID;
	protected final static int DEFAULT_CHILD_ITEM_ID = R.id.setToJoinInfoTextView;
	protected int itemTextResId = DEFAULT_CHILD_ITEM_ID;
	
	@ViewById
	protected WheelVerticalView wheelVerticalView;
	
	protected abstract int getItemsCount();
	
	protected abstract CharSequence getItemText(int index);
	
	@AfterViews
	protected void updateAdapter(){
		setViewAdapter(new DefaultAdapter(getContext()));
	}
	
	public void setViewAdapter(AbstractWheelTextAdapter abstractWheelTextAdapterAdapter){
		// The wheel is null until injection, so calls before that do nothing.
		if(null != wheelVerticalView){
			wheelVerticalView.setViewAdapter(abstractWheelTextAdapterAdapter);
		}
	}
	
	public void setItemResId(int itemResId, int itemTextResId){
		this.itemResId = itemResId;
		this.itemTextResId = itemTextResId;
		// The adapter is rebuilt because an existing one keeps the ids it was created with.
		updateAdapter();
	}
	
	public AbsCommonWheelVerticalView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AbsCommonWheelVerticalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbsCommonWheelVerticalView(Context context) {
		this(context, null);
	}
	
	private class DefaultAdapter extends AbstractWheelTextAdapter {
		protected DefaultAdapter(Context context) {
			super(context, itemResId, itemTextResId);
			setTextTypeface(Typeface.MONOSPACE);
		}

		@Override
		public int getItemsCount() {
			return AbsCommonWheelVerticalView.this.getItemsCount();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return  AbsCommonWheelVerticalView.this.getItemText(index);
		}
	}
	
	public int getScrolledIndex(){
		// Returns 0 before the wheel exists, the same value as for the first item.
		return null == wheelVerticalView ? 0 : wheelVerticalView.getCurrentItem();
	}
}
