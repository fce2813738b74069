/*
 * Lists the history notes for one lesson and buyer, paged by a HistoryNotePageLoader that the base
 * RefreshableAdapter holds. Each row is a HistoryNoteListItemView, which is reused from
 * convertView when possible and otherwise built new.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.listview.RefreshableAdapter;
import com.evlanix.valtevo.adapter.loader.HistoryNotePageLoader;
import com.evlanix.valtevo.view.HistoryNoteListItemView;
import com.evlanix.valtevo.view.HistoryNoteListItemView_;

import org.json.JSONObject;

public class HistoryNoteListAdapter extends RefreshableAdapter {

	private Context mContext;

	public HistoryNoteListAdapter(Context context, int lessonId, int buyerId) {
		super(new HistoryNotePageLoader(lessonId, buyerId));
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HistoryNoteListItemView view = null;

		if (convertView != null && convertView instanceof HistoryNoteListItemView)
			view = (HistoryNoteListItemView) convertView;
		else
			view = HistoryNoteListItemView_.build(mContext);

		JSONObject jsonObject = (JSONObject) getItem(position);
		view.setHistoryNoteInfo(jsonObject);

		return view;
	}

	@Override
	public Object getItem(int position) {
		// The cast holds because the constructor passes a HistoryNotePageLoader to the base class.
		return ((HistoryNotePageLoader) mPageLoader).getLoadedItem(position);
	}

}
