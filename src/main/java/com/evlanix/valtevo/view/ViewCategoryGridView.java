/*
 * Abstract grid that shows a list of arbitrary objects, with each cell built by the subclass
 * through getChildView. setChildList stores the list and installs a brand-new ChildAdapter, so
 * every list change rebuilds the adapter instead of notifying the old one. Construction fixes the
 * layout: full-size params, hidden scroll bars, spacing-stretch columns, 5 dp gaps and no
 * selector.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.evlanix.android.gui.ResizeableGridVeiw;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示分类的grid view
 */
abstract public class ViewCategoryGridView extends ResizeableGridVeiw{

	static protected final int DEFAULT_SPACING = 5;
	/**
	 * Starts empty so the adapter has a list before setChildList is called; setChildList may later
	 * set it to null.
	 */
	protected List<? extends Object> mChildList = new ArrayList<Object>();

	public ViewCategoryGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The one- and two-argument constructors chain here, so initThis runs exactly once per
		// instance.
		initThis(context);
	}
	public ViewCategoryGridView(Context context) {
		this(context, null);
	}

	public  ViewCategoryGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initThis(Context _ctx){
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		// STRETCH_SPACING keeps the column widths fixed and spreads the leftover width into the
		// gaps between columns.
		setStretchMode(STRETCH_SPACING);
		setVerticalSpacing((int) Utility.dip2Px(DEFAULT_SPACING,getContext()));
		setHorizontalSpacing((int) Utility.dip2Px(DEFAULT_SPACING, getContext()));
		setPadding(0, 0, 0, 0);

		// An empty ColorDrawable replaces the default highlight, so a pressed cell shows no
		// selector.
		setSelector(new ColorDrawable());

	}

	void updateContent(){

		setAdapter(new ChildAdapter());

	}

	public void setChildList(final List<? extends Object> _list) {
		mChildList = _list;
		updateContent();

	}

	abstract protected View getChildView(int _position , Object _obj);


	/**
	 * Reads mChildList at call time, and a null list gives zero items. Every item id is 0.
	 * convertView is ignored, so each getView call builds a new cell through the subclass.
	 */
	class ChildAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mChildList==null?0:mChildList.size();
		}

		@Override
		public Object getItem(int position) {
			return mChildList==null?null:mChildList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getChildView(position , getItem(position) );
		}

	}


}
