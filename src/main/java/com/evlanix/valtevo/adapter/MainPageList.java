/*
 * Course list adapter whose behaviour comes entirely from CourseList; it only adds this
 * constructor.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;

import com.evlanix.android.gui.listview.RefreshableListView;

public class MainPageList extends CourseList {

	public MainPageList(Context context, final RefreshableListView listView) {
		super(context);
	}

}
