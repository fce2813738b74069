/*
 * Shows paged teacher notes from a TeacherNotePageLoader, handing each item as a JSONObject to a
 * NoteListItemView that is reused or built per row.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.listview.RefreshableAdapter;
import com.evlanix.valtevo.adapter.loader.TeacherNotePageLoader;
import com.evlanix.valtevo.view.NoteListItemView;
import com.evlanix.valtevo.view.NoteListItemView_;

import org.json.JSONObject;

public class TeacherNoteListAdapter extends RefreshableAdapter {

	private Context mContext;

	public TeacherNoteListAdapter(Context context) {
		super(new TeacherNotePageLoader());
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoteListItemView itemView = null;
		if (convertView != null && convertView instanceof NoteListItemView) {
			itemView = (NoteListItemView) convertView;
		} else {
			itemView = NoteListItemView_.build(mContext);
		}
		// Assumes every loaded item is a JSONObject; any other type would fail this cast.
		itemView.setNoteJsonObject((JSONObject) getItem(position));
		return itemView;
	}

	@Override
	public Object getItem(int position) {
		return ((TeacherNotePageLoader) mPageLoader).getLoadedItem(position);
	}
}
